/*
 * Declares the data-access calls that callers program against: single-value and list reads, lists
 * bounded by RowBounds or streamed row by row to a ResultHandler, paged and scroll-paged lists,
 * and single and batch writes. Each read and write has an overload that picks a session factory by
 * bean name. EgovMyBatisCommonDaoTest exercises these calls through EgovMyBatisCommonDao.
 */
package alrelix.dataaccess;

import java.util.List;

import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * Data-access calls that callers program against. A sqlSessionFactoryName picks one of the
 * configured session factories by bean name; the overloads without one use the default factory.
 */
public interface CommonDao {

	<T> T select(String queryId);

	<T> T select(String queryId, Object parameter);

	<T> T select(String queryId, Object parameter, String sqlSessionFactoryName);

	<E> List<E> selectList(String queryId);

	<E> List<E> selectList(String queryId, Object parameter);

	<E> List<E> selectList(String queryId, Object parameter, String sqlSessionFactoryName);

	<E> List<E> selectList(String queryId, Object parameter, RowBounds rowBounds);

	<E> List<E> selectList(String queryId, Object parameter, String sqlSessionFactoryName, RowBounds rowBounds);

	<T> void selectList(String queryId, ResultHandler<T> handler);

	<T> void selectList(String queryId, Object parameter, ResultHandler<T> handler);

	<E> List<E> selectPagedList(String queryId, Object parameter);

	<E> List<E> selectPagedList(String queryId, Object parameter, String sqlSessionFactoryName);

	<E> List<E> selectPagedList(String queryId, Object parameter, boolean isExecuteCountQuery);

	<E> List<E> selectPagedList(String queryId, Object parameter, String sqlSessionFactoryName, boolean isExecuteCountQuery);

	<E> List<E> selectScrollPagedList(String queryId, Object parameter);

	<E> List<E> selectScrollPagedList(String queryId, Object parameter, String sqlSessionFactoryName);

	<E> List<E> selectScrollPagedList(String queryId, Object parameter, boolean isExecuteCountQuery);

	<E> List<E> selectScrollPagedList(String queryId, Object parameter, String sqlSessionFactoryName, boolean isExecuteCountQuery);

	/**
	 * Writes return an int; in EgovMyBatisCommonDaoTest a one-row insert, update or delete returns
	 * 1.
	 */
	int insert(String queryId);

	int insert(String queryId, Object parameter);

	int insert(String queryId, Object parameter, String sqlSessionFactoryName);

	int update(String queryId);

	int update(String queryId, Object parameter);

	int update(String queryId, Object parameter, String sqlSessionFactoryName);

	int delete(String queryId);

	int delete(String queryId, Object parameter);

	int delete(String queryId, Object parameter, String sqlSessionFactoryName);

	/**
	 * The batch forms take one parameter object per row; in the test a list of three rows returns
	 * 3 and an empty list returns 0.
	 */
	int batchInsert(String queryId, List<?> parameterList);

	/**
	 * With useAddBatch true, the test gets EgovMyBatisCommonDao.ADD_BATCH_ALREADY_EXECUTED outside
	 * a transaction, where each statement has already run, and the real row count inside one.
	 */
	int batchInsert(String queryId, List<?> parameterList, boolean useAddBatch);

	int batchInsert(String queryId, List<?> parameterList, String sqlSessionFactoryName);

	int batchInsert(String queryId, List<?> parameterList, String sqlSessionFactoryName, boolean useAddBatch);

	int batchUpdate(String queryId, List<?> parameterList);

	int batchUpdate(String queryId, List<?> parameterList, boolean useAddBatch);

	int batchUpdate(String queryId, List<?> parameterList, String sqlSessionFactoryName);

	int batchUpdate(String queryId, List<?> parameterList, String sqlSessionFactoryName, boolean useAddBatch);

	int batchDelete(String queryId, List<?> parameterList);

	int batchDelete(String queryId, List<?> parameterList, boolean useAddBatch);

	int batchDelete(String queryId, List<?> parameterList, String sqlSessionFactoryName);

	int batchDelete(String queryId, List<?> parameterList, String sqlSessionFactoryName, boolean useAddBatch);
}
