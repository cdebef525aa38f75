package alrelix.dataaccess.mybatis;

import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.mybatis.factory.CommonDaoSqlSessionFactory;

import java.util.List;

import org.mybatis.spring.SqlSessionTemplate;

/**
 * SqlSessionTemplate on a CommonDaoSqlSessionFactory with the factory's executor type, so that
 * Spring transactions apply. The refresh calls pass on to the factory.
 */
public class CommonDaoSqlSession extends SqlSessionTemplate {

	private final CommonDaoSqlSessionFactory sqlSessionFactory;

	public CommonDaoSqlSession(CommonDaoSqlSessionFactory sqlSessionFactory) {
		super(sqlSessionFactory, sqlSessionFactory.getExecutorType());
		this.sqlSessionFactory = sqlSessionFactory;
	}

	public void prepareRefresh() throws Exception {
		sqlSessionFactory.prepareRefresh(null);
	}

	public void prepareRefreshOfQueryList(List<QueryEntity> queryList) throws Exception {
		sqlSessionFactory.prepareRefresh(queryList);
	}

	public void confirmRefresh() {
		sqlSessionFactory.confirmRefresh();
	}

	public void rollbackRefresh() {
		sqlSessionFactory.rollbackRefresh();
	}
}
