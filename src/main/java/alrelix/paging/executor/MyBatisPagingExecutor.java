package alrelix.paging.executor;

import java.util.List;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;

/**
 * Reads pageNo (from 1) and pageSize from the parameter, a Map or a bean, and returns that page.
 * When asked, it sets totalCount in the parameter to the number of rows of the statement.
 */
public class MyBatisPagingExecutor implements PagingExecutor {

	public <E> List<E> execute(SqlSession sqlSession, String queryId, Object parameter) {
		return execute(sqlSession, queryId, parameter, true);
	}

	public <E> List<E> execute(SqlSession sqlSession, String queryId, Object parameter, boolean isExecuteCountQuery) {
		MetaObject metaObject = SystemMetaObject.forObject(parameter);
		int pageSize = ((Number) metaObject.getValue("pageSize")).intValue();
		int offset = (((Number) metaObject.getValue("pageNo")).intValue() - 1) * pageSize;
		List<E> result = null;
		result = sqlSession.selectList(queryId, parameter, new RowBounds(offset, getFetchSize(pageSize)));
		if (isExecuteCountQuery) {
			int[] totalCount = new int[1];
			sqlSession.select(queryId, parameter, resultContext -> totalCount[0]++);
			metaObject.setValue("totalCount", totalCount[0]);
		}
		return result;
	}

	/**
	 * The number of rows to fetch for a page.
	 */
	protected int getFetchSize(int pageSize) {
		return pageSize;
	}
}
