/*
 * Builds a MyBatis Configuration and wraps it in a CommonDaoSqlSessionFactory once Spring has set
 * the properties. buildConfiguration serves both start-up, with a null queryList, and a refresh,
 * where CommonDaoSqlSessionFactory.prepareRefresh calls it and keeps the result aside. Each call
 * makes a new Configuration, so preparing never changes the live one. Base settings come from the
 * configLocation XML when it is set, and MyBatis defaults otherwise. Statements then come from
 * customQueryLoader or, failing that, from an XmlRuntimeQueryLoader over the resolved
 * mapperLocations.
 */
package alrelix.dataaccess.mybatis.factory;

import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.mybatis.queryloader.MapperFileResolver;
import alrelix.dataaccess.mybatis.queryloader.XmlRuntimeQueryLoader;
import alrelix.dataaccess.queryloader.QueryLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Builds the CommonDaoSqlSessionFactory that users declare. Statements come from the
 * customQueryLoader or, when there is none, from the XML mapper files of mapperLocations.
 */
public class CommonDaoSqlSessionFactoryBean implements FactoryBean<SqlSessionFactory>, InitializingBean, BeanNameAware {

	private DataSource dataSource;

	private Resource configLocation;

	private String[] mapperLocations;

	/**
	 * Holds the name of an ExecutorType constant. CommonDaoSqlSessionFactory.getExecutorType
	 * passes it to ExecutorType.valueOf, so a name that matches no constant fails there and not
	 * when it is set.
	 */
	private String executorType = ExecutorType.SIMPLE.name();

	private QueryLoader customQueryLoader;

	private String beanName;

	/**
	 * The same resolver goes to every XmlRuntimeQueryLoader this bean builds, at start-up and on
	 * each refresh.
	 */
	private final MapperFileResolver mapperFileResolver = new MapperFileResolver();

	private final MapperFileResolver mapperFileResolverForAddBatch = new MapperFileResolver();

	/**
	 * Set by afterPropertiesSet; getObject returns null before that.
	 */
	private SqlSessionFactory sqlSessionFactory;

	public void afterPropertiesSet() throws Exception {
		// At start-up a null queryList makes the loader take every query.
		sqlSessionFactory = new CommonDaoSqlSessionFactory(buildConfiguration(null), this);
	}

	/**
	 * Builds a new Configuration with the statements of all queries, or of the listed ones.
	 */
	public Configuration buildConfiguration(List<QueryEntity> queryList) throws Exception {
		Configuration configuration = null;
		// With a config file, XMLConfigBuilder parses it anew on each call, so a refresh also
		// rereads it.
		if (configLocation == null) {
			configuration = new Configuration();
		} else {
			try (InputStream inputStream = configLocation.getInputStream()) {
				configuration = new XMLConfigBuilder(inputStream).parse();
			}
		}
		// Replaces any environment from the config file. The id is this class's simple name, and
		// SpringManagedTransactionFactory lets sessions use the connection of a running Spring
		// transaction.
		configuration.setEnvironment(new Environment(getClass().getSimpleName(), new SpringManagedTransactionFactory(), dataSource));
		QueryLoader queryLoader = customQueryLoader;
		// The mapper locations are resolved again on every build, so a file added under a pattern
		// shows up on the next refresh.
		if (queryLoader == null) {
			XmlRuntimeQueryLoader xmlRuntimeQueryLoader = new XmlRuntimeQueryLoader();
			xmlRuntimeQueryLoader.setMapperLocations(convertToResourceArray(mapperLocations));
			xmlRuntimeQueryLoader.setMapperFileResolver(mapperFileResolver);
			queryLoader = xmlRuntimeQueryLoader;
		}
		queryLoader.load(configuration, queryList);
		return configuration;
	}

	/**
	 * Expands each location pattern into resources, keeping the order given. The array must not be
	 * null, and an IOException from the resolver is rethrown as UncheckedIOException.
	 */
	public Resource[] convertToResourceArray(String[] locations) {
		List<Resource> resources = new ArrayList<Resource>();
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		try {
			for (String location : locations) {
				resources.addAll(Arrays.asList(resolver.getResources(location)));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return resources.toArray(new Resource[0]);
	}

	public SqlSessionFactory getObject() {
		return sqlSessionFactory;
	}

	/**
	 * Reports the concrete subclass so that the context can match this bean where a
	 * CommonDaoSqlSessionFactory is requested, as the test's getBean does.
	 */
	public Class<?> getObjectType() {
		return CommonDaoSqlSessionFactory.class;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getBeanName() {
		return beanName;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Resource getConfigLocation() {
		return configLocation;
	}

	public void setConfigLocation(Resource configLocation) {
		this.configLocation = configLocation;
	}

	public String[] getMapperLocations() {
		return mapperLocations;
	}

	public void setMapperLocations(String[] mapperLocations) {
		this.mapperLocations = mapperLocations;
	}

	public String getExecutorType() {
		return executorType;
	}

	public void setExecutorType(String executorType) {
		this.executorType = executorType;
	}

	public QueryLoader getCustomQueryLoader() {
		return customQueryLoader;
	}

	public void setCustomQueryLoader(QueryLoader customQueryLoader) {
		this.customQueryLoader = customQueryLoader;
	}

	public MapperFileResolver getMapperFileResolver() {
		return mapperFileResolver;
	}

	public MapperFileResolver getMapperFileResolverForAddBatch() {
		return mapperFileResolverForAddBatch;
	}
}
