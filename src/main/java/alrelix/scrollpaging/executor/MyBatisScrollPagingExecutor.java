/*
 * Fetches pageSize + 1 rows through the parent's RowBounds, sets hasNext when the extra row came
 * back, and removes that row. For example, with 5 rows and pageSize 2, page 2 fetches n3, n4 and
 * n5, so hasNext is true and n5 is dropped.
 */
package alrelix.scrollpaging.executor;

import alrelix.paging.executor.MyBatisPagingExecutor;

import java.util.List;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.SqlSession;

/**
 * Page of MyBatisPagingExecutor fetched with one row more, which sets hasNext in the parameter and
 * is dropped.
 */
public class MyBatisScrollPagingExecutor extends MyBatisPagingExecutor {

	@Override
	public <E> List<E> execute(SqlSession sqlSession, String queryId, Object parameter, boolean isExecuteCountQuery) {
		List<E> result = null;
		result = super.execute(sqlSession, queryId, parameter, isExecuteCountQuery);
		MetaObject metaObject = SystemMetaObject.forObject(parameter);
		int pageSize = ((Number) metaObject.getValue("pageSize")).intValue();
		boolean hasNext = result.size() > pageSize;
		metaObject.setValue("hasNext", hasNext);
		if (hasNext) {
			// remove(int) drops index pageSize, which is the extra row, so the returned list must
			// be modifiable.
			result.remove(pageSize);
		}
		return result;
	}

	@Override
	protected int getFetchSize(int pageSize) {
		return pageSize + 1;
	}
}
