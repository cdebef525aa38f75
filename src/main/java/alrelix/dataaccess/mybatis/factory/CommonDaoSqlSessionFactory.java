package alrelix.dataaccess.mybatis.factory;

import alrelix.dataaccess.exception.CommonDaoException;
import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.queryloader.QueryLoader;
import alrelix.dataaccess.queryloader.RuntimeQueryLoader;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;

/**
 * SqlSessionFactory made by CommonDaoSqlSessionFactoryBean. A refresh builds a new Configuration
 * aside, then confirm moves its statements into the live one, or rollback drops it.
 */
public class CommonDaoSqlSessionFactory extends DefaultSqlSessionFactory {

	private final CommonDaoSqlSessionFactoryBean sqlSessionFactoryBean;

	private Configuration preparedConfiguration;

	public CommonDaoSqlSessionFactory(Configuration configuration, CommonDaoSqlSessionFactoryBean sqlSessionFactoryBean) {
		super(configuration);
		this.sqlSessionFactoryBean = sqlSessionFactoryBean;
	}

	public String getBeanName() {
		return sqlSessionFactoryBean.getBeanName();
	}

	public ExecutorType getExecutorType() {
		return ExecutorType.valueOf(sqlSessionFactoryBean.getExecutorType());
	}

	public CommonDaoSqlSessionFactoryBean getSqlSessionFactoryBean() {
		return sqlSessionFactoryBean;
	}

	/**
	 * Builds the statements of all queries (queryList null) or of the listed ones, and keeps them
	 * aside until confirm or rollback. A null customQueryLoader means the XML mapper files.
	 */
	public void prepareRefresh(List<QueryEntity> queryList) throws Exception {
		QueryLoader queryLoader = sqlSessionFactoryBean.getCustomQueryLoader();
		if (queryLoader != null && !(queryLoader instanceof RuntimeQueryLoader)) {
			throw new CommonDaoException("Query loader of [" + getBeanName() + "] must be a RuntimeQueryLoader to refresh.");
		}
		preparedConfiguration = sqlSessionFactoryBean.buildConfiguration(queryList);
	}

	public void confirmRefresh() {
		if (preparedConfiguration == null) {
			return;
		}
		Configuration configuration = getConfiguration();
		Collection<String> names = configuration.getMappedStatementNames();
		for (Object statement : preparedConfiguration.getMappedStatements()) {
			// Entries under short names may be StrictMap.Ambiguity objects, not statements.
			if (statement instanceof MappedStatement) {
				MappedStatement mappedStatement = (MappedStatement) statement;
				String id = mappedStatement.getId();
				Object oldStatement = configuration.hasStatement(id, false) ? configuration.getMappedStatement(id, false) : null;
				// The statement map refuses a key that it holds, so the old statement goes first,
				// under its short name too unless that name is ambiguous.
				names.remove(id);
				if (oldStatement != null && configuration.getMappedStatements().contains(oldStatement)) {
					names.remove(id.substring(id.lastIndexOf('.') + 1));
				}
				configuration.addMappedStatement(mappedStatement);
			}
		}
		preparedConfiguration = null;
	}

	public void rollbackRefresh() {
		preparedConfiguration = null;
	}
}
