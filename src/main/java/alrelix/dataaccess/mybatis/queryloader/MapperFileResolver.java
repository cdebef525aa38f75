package alrelix.dataaccess.mybatis.queryloader;

import alrelix.dataaccess.model.QueryEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.parsing.XPathParser;
import org.springframework.core.io.Resource;

/**
 * Picks the mapper files to load: all of them when queryList is null, else those whose mapper
 * namespace is the namespace of a listed query.
 */
public class MapperFileResolver {

	public List<Resource> resolve(Resource[] mapperLocations, List<QueryEntity> queryList) throws IOException {
		if (queryList == null) {
			return Arrays.asList(mapperLocations);
		}
		List<Resource> result = null;
		result = new ArrayList<Resource>();
		for (Resource mapperLocation : mapperLocations) {
			String namespace = null;
			try (InputStream inputStream = mapperLocation.getInputStream()) {
				namespace = new XPathParser(inputStream, false, null, new XMLMapperEntityResolver()).evalNode("/mapper").getStringAttribute("namespace");
			}
			for (QueryEntity query : queryList) {
				if (query.getNamespace().equals(namespace)) {
					result.add(mapperLocation);
					break;
				}
			}
		}
		return result;
	}
}
