/*
 * Stand-in for eGovFrame's EgovAbstractMapper, which no registry reachable here serves. It holds
 * only the members that EgovMyBatisCommonDao calls on super, each run on getSqlSession().
 */
package egovframework.rte.psl.dataaccess;

import java.util.List;

import org.mybatis.spring.support.SqlSessionDaoSupport;

public abstract class EgovAbstractMapper extends SqlSessionDaoSupport {

	public <T> T selectOne(String queryId) {
		return getSqlSession().selectOne(queryId);
	}

	public <T> T selectOne(String queryId, Object parameter) {
		return getSqlSession().selectOne(queryId, parameter);
	}

	public <E> List<E> selectList(String queryId) {
		return getSqlSession().selectList(queryId);
	}

	public <E> List<E> selectList(String queryId, Object parameter) {
		return getSqlSession().selectList(queryId, parameter);
	}

	public int insert(String queryId, Object parameter) {
		return getSqlSession().insert(queryId, parameter);
	}

	public int update(String queryId, Object parameter) {
		return getSqlSession().update(queryId, parameter);
	}

	public int delete(String queryId, Object parameter) {
		return getSqlSession().delete(queryId, parameter);
	}
}
