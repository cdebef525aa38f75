/*
 * Parses each mapper file that the MapperFileResolver picks into the given Configuration. It uses
 * the resource's description as the resource name and shares the Configuration's SQL fragments.
 * Both setters must run before load.
 */
package alrelix.dataaccess.mybatis.queryloader;

import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.queryloader.RuntimeQueryLoader;

import java.io.InputStream;
import java.util.List;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.Resource;

/**
 * Loads the statements of the XML mapper files that the MapperFileResolver picks.
 */
public class XmlRuntimeQueryLoader implements RuntimeQueryLoader {

	private Resource[] mapperLocations;

	private MapperFileResolver mapperFileResolver;

	public void load(Configuration configuration, List<QueryEntity> queryList) throws Exception {
		// Files are opened again on each call, so edits on disk take effect after a refresh.
		for (Resource mapperLocation : mapperFileResolver.resolve(mapperLocations, queryList)) {
			try (InputStream inputStream = mapperLocation.getInputStream()) {
				new XMLMapperBuilder(inputStream, configuration, mapperLocation.toString(), configuration.getSqlFragments()).parse();
			}
		}
	}

	public void setMapperLocations(Resource[] mapperLocations) {
		this.mapperLocations = mapperLocations;
	}

	public void setMapperFileResolver(MapperFileResolver mapperFileResolver) {
		this.mapperFileResolver = mapperFileResolver;
	}
}
