package alrelix.paging.executor;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * Runs a statement for one page, read from the parameter. The form without isExecuteCountQuery
 * counts all rows too.
 */
public interface PagingExecutor {

	<E> List<E> execute(SqlSession sqlSession, String queryId, Object parameter);

	<E> List<E> execute(SqlSession sqlSession, String queryId, Object parameter, boolean isExecuteCountQuery);
}
