package alrelix.egovframe.dataaccess.mybatis;

import alrelix.dataaccess.CommonDao;
import alrelix.dataaccess.exception.CommonDaoException;
import alrelix.dataaccess.exception.CommonDaoExceptionWrapper;
import alrelix.dataaccess.exception.ExceptionWrapper;
import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.mybatis.CommonDaoSqlSession;
import alrelix.dataaccess.mybatis.LimitCountRowBounds;
import alrelix.dataaccess.mybatis.factory.CommonDaoSqlSessionFactory;
import alrelix.dataaccess.mybatis.factory.CommonDaoSqlSessionFactoryBean;
import alrelix.dataaccess.mybatis.queryloader.DbQueryLoader;
import alrelix.dataaccess.mybatis.queryloader.DbRuntimeQueryLoader;
import alrelix.dataaccess.mybatis.queryloader.XmlRuntimeQueryLoader;
import alrelix.dataaccess.queryloader.RuntimeQueryLoader;
import alrelix.paging.executor.MyBatisPagingExecutor;
import alrelix.paging.executor.PagingExecutor;
import alrelix.refresh.BeanRefreshCallback;
import alrelix.scrollpaging.executor.MyBatisScrollPagingExecutor;

import egovframework.rte.psl.dataaccess.EgovAbstractMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CommonDao built on eGovFrame's EgovAbstractMapper. It keeps one SqlSession per configured
 * factory, keyed by bean name, plus a batch-executor companion for each, and applies query
 * refreshes to them through BeanRefreshCallback.
 */
public class EgovMyBatisCommonDao extends EgovAbstractMapper implements CommonDao, BeanRefreshCallback  {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EgovMyBatisCommonDao.class);
	
	protected CommonDaoSqlSessionFactory sqlSessionFactory;
	
	protected PagingExecutor pagingExecutor;
	protected PagingExecutor scrollPagingExecutor;
	
	protected boolean useOriginalException = true;
	
	/**
	 * Exception classes, and their subclasses, that translateException rethrows unwrapped when
	 * useOriginalException is false.
	 */
	protected Class[] wrappingIgnoreExceptions;
	
	
	
	protected List<CommonDaoSqlSessionFactory> sqlSessionFactoryList;
	
	/**
	 * Keyed by factory bean name. Each name also has a companion entry ending in "_ADD_BATCH" that
	 * is used for PreparedStatement batching.
	 */
	protected Map<String, SqlSession> localSqlSessionMap = new HashMap<String, SqlSession>();
	
	/**
	 * Placeholder until initDao replaces it with the bean name of the single factory or of the
	 * first factory in the list.
	 */
	private String defaultSqlSessionKey = "sqlSessionFactory";
	
	private static final String POSTFIX_FOR_ADDBATCH = "_ADD_BATCH";
	
	protected SqlSessionTemplate session;
	
	protected ExceptionWrapper exceptionWrapper;
	
	
	
	
	public void setSqlSessionFactoryList(List<CommonDaoSqlSessionFactory> sqlSessionFactoryList) {
		this.sqlSessionFactoryList = sqlSessionFactoryList;
	}
	
	
	
	
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		// Only CommonDaoSqlSessionFactory instances are kept for initDao. Any other factory goes
		// only to the superclass, and initDao then fails unless sqlSessionFactoryList is set.
		if (sqlSessionFactory instanceof CommonDaoSqlSessionFactory) {
			this.sqlSessionFactory = (CommonDaoSqlSessionFactory) sqlSessionFactory;
		} else {
			super.setSqlSessionFactory(sqlSessionFactory);
		}
	}
	
	/**
	 * 초기 설정정보를 확인한다.
	 * 
	 * @throws Exception sqlSessionFactory 와 sqlSessionFactoryList 설정이 올바르지 않은 경우 예외가 throw된다.
	 */
	protected void initDao() throws Exception {
		
		// Exactly one of sqlSessionFactory and sqlSessionFactoryList must be set. Setting neither
		// or both fails initialization.
		if (this.sqlSessionFactory == null && sqlSessionFactoryList == null) {
			throw new CommonDaoException(" CommonDao do not have property[ sqlSessionFactory or sqlSessionFactoryList ]");
		} else if (this.sqlSessionFactory != null && sqlSessionFactoryList != null) {
			throw new CommonDaoException(" CommonDao just have one property[ sqlSessionFactory and sqlSessionFactoryList ]");
		}
		
		
		// Each factory gets a map entry under its bean name, plus a companion entry under that
		// name with "_ADD_BATCH" appended.
		if (this.sqlSessionFactory != null) {
			defaultSqlSessionKey = this.sqlSessionFactory.getBeanName();
			localSqlSessionMap.put(defaultSqlSessionKey, new CommonDaoSqlSession(this.sqlSessionFactory));
			makeSqlSessionForAddBatch(defaultSqlSessionKey, this.sqlSessionFactory);
		} else {
			if (sqlSessionFactoryList != null && sqlSessionFactoryList.size() > 0) {
				for (int index = 0; index < sqlSessionFactoryList.size(); index++) {
					CommonDaoSqlSessionFactory sqlSessionFactory = sqlSessionFactoryList.get(index);
					String sqlSessionFactoryBeanName = sqlSessionFactory.getBeanName();
					// The first factory in the list becomes the default for overloads that take no
					// factory name.
					if (index == 0) {
						defaultSqlSessionKey = sqlSessionFactoryBeanName;
					}
					// A later factory with the same bean name replaces the earlier entry in the
					// map.
					localSqlSessionMap.put(sqlSessionFactoryBeanName, new CommonDaoSqlSession(sqlSessionFactory));
					makeSqlSessionForAddBatch(sqlSessionFactoryBeanName, sqlSessionFactory);
				}
			} else {
				// An empty list is rejected, so after initDao the map always holds at least one
				// factory.
				throw new CommonDaoException("CommonDao property[sqlSessionFactoryList] is nothing");
			}
			
		}
		
		// Defaults fill in only what was not injected before initDao. A setter called afterwards
		// replaces them.
		if (this.exceptionWrapper == null) {
			this.exceptionWrapper = new CommonDaoExceptionWrapper();
		}
		
		if(pagingExecutor == null){
			pagingExecutor = new MyBatisPagingExecutor();
		}
		if(scrollPagingExecutor == null){
			scrollPagingExecutor = new MyBatisScrollPagingExecutor();
		}
	}
	
	
	private void makeSqlSessionForAddBatch(String sqlSessionKey, CommonDaoSqlSessionFactory sqlSessionFactory) {
		
		if (sqlSessionFactory.getExecutorType() == ExecutorType.BATCH) {
			
			// A factory that already uses the BATCH executor gets no separate companion. The
			// add-batch key points at the same session object, so both keys share queued
			// statements and refresh state.
			localSqlSessionMap.put(sqlSessionKey + POSTFIX_FOR_ADDBATCH, localSqlSessionMap.get(sqlSessionKey));
			
		} else {
			
			// Otherwise a second factory is built on the same data source and config location with
			// the BATCH executor. Add-batch calls then queue statements on their own session
			// rather than on the ordinary one.
			CommonDaoSqlSessionFactoryBean factoryBean = sqlSessionFactory.getSqlSessionFactoryBean();
			
			
			
			CommonDaoSqlSessionFactoryBean addBatchFactoryBean = new CommonDaoSqlSessionFactoryBean();
			
			addBatchFactoryBean.setDataSource(factoryBean.getDataSource());
			addBatchFactoryBean.setConfigLocation(factoryBean.getConfigLocation());
			
			
			// With no custom loader, mappers are read from the XML mapper locations, using the
			// resolver meant for the add-batch factory.
			if (factoryBean.getCustomQueryLoader() == null) {
				
				
				XmlRuntimeQueryLoader xmlRuntimeQueryLoader = new XmlRuntimeQueryLoader();
				
				xmlRuntimeQueryLoader.setMapperLocations(factoryBean.convertToResourceArray(factoryBean.getMapperLocations()));
				xmlRuntimeQueryLoader.setMapperFileResolver(factoryBean.getMapperFileResolverForAddBatch());
				addBatchFactoryBean.setCustomQueryLoader(xmlRuntimeQueryLoader);
			} else if (factoryBean.getCustomQueryLoader() instanceof RuntimeQueryLoader) {
				addBatchFactoryBean.setCustomQueryLoader(factoryBean.getCustomQueryLoader());
			} else {
				// Any other loader must be a DbQueryLoader, or this cast fails during initDao. Its
				// table and column settings are copied into a new DbRuntimeQueryLoader.
				DbQueryLoader dbQueryLoader = (DbQueryLoader) factoryBean.getCustomQueryLoader();
				DbRuntimeQueryLoader dbRuntimeQueryLoader = new DbRuntimeQueryLoader();
				dbRuntimeQueryLoader.setDataSource(dbQueryLoader.getDataSource());
				dbRuntimeQueryLoader.setTableName(dbQueryLoader.getTableName());
				dbRuntimeQueryLoader.setNamespaceColumn(dbQueryLoader.getNamespaceColumn());
				dbRuntimeQueryLoader.setStmtIdColumn(dbQueryLoader.getStmtIdColumn());
				dbRuntimeQueryLoader.setStmtColumn(dbQueryLoader.getStmtColumn());
				dbRuntimeQueryLoader.setChngDt(dbQueryLoader.getChngDt());
				addBatchFactoryBean.setCustomQueryLoader(dbRuntimeQueryLoader);
			}
			addBatchFactoryBean.setExecutorType(ExecutorType.BATCH.name());
			
			
			// The companion reuses the Configuration object of the source factory.
			CommonDaoSqlSessionFactory factory = new CommonDaoSqlSessionFactory(sqlSessionFactory.getConfiguration(), addBatchFactoryBean);
			
			localSqlSessionMap.put(sqlSessionKey + POSTFIX_FOR_ADDBATCH, new CommonDaoSqlSession(factory));
		}
		
		
		
	}
	
	
	
	/**
	 * A null name falls back to the default key. Unknown names, including the "_ADD_BATCH" key of
	 * a factory that was never registered, throw DSOMCD004.
	 */
	private SqlSession getSqlSession(String sqlSessionFactoryName) {
		if (sqlSessionFactoryName == null) {
			return getSqlSession();
		} else {
			if (localSqlSessionMap != null && localSqlSessionMap.containsKey(sqlSessionFactoryName)) {
				return localSqlSessionMap.get(sqlSessionFactoryName);
			} else {
				throw new CommonDaoException("DSOMCD004", "sqlSessionFactoryName : [" + sqlSessionFactoryName + "] is not defined.");
			}
		}
	}
	
	public SqlSession getSqlSession() {
		return getSqlSession(defaultSqlSessionKey);
	}	
	
	/**
	 * Left empty, because configuration is checked in initDao instead.
	 */
	@Override
	protected void checkDaoConfig() {
		
		
	}
	
	

	/**
	 * 페이징 조회에 사용할 PagingExecutor 를 설정한다.
	 * 
	 * @param pagingExecutor
	 */
	public void setPagingExecutor(PagingExecutor pagingExecutor) {
		this.pagingExecutor = pagingExecutor;
	}

	public void setScrollPagingExecutor(PagingExecutor scrollPagingExecutor) {
		this.scrollPagingExecutor = scrollPagingExecutor;
	}

	/**
	 * 예외 발생 시 원래 예외를 변환하지 않고 그대로 반환할지 여부를 설정한다.
	 */
	public void setUseOriginalException(boolean useOriginalException) {
		this.useOriginalException = useOriginalException;
	}

	/**
	 * 사용자정의 ExceptionWrapper 가 사용되는 경우 이를 설정한다.
	 */
	public void setExceptionWrapper(ExceptionWrapper exceptionWrapper) {
		this.exceptionWrapper = exceptionWrapper;
	}

	/**
	 * 전달된 SQL을 이용하여 데이터를 조회하는 메서드
	 * 
	 * @param queryId
	 * 
	 * @return Object
	 */
	public <T> T select(String queryId) {
		// Overloads without a factory name delegate to the EgovAbstractMapper superclass instead
		// of looking up localSqlSessionMap.
		T result = null;
		try {
			result = super.selectOne(queryId);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return result;
	}

	/**
	 * 전달된 SQL을 이용하여 데이터를 조회하는 메서드 (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return Object
	 */
	public <T> T select(String queryId, Object parameter) {
		T result = null;
		try {
			result = super.selectOne(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return result;
	}

	/**
	 * 전달된 SQL을 이용하여 데이터를 조회하는 메서드 (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return Object
	 */
	public <T> T select(String queryId, Object parameter, String sqlSessionFactoryName) {
		T result = null;
		try {
			result = getSqlSession(sqlSessionFactoryName).selectOne(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return result;
	}

	/**
	 * 전달된 SQL을 이용하여 전체 데이터를 조회한다.
	 * 
	 * @param queryId
	 * 
	 * @return List
	 */
	public <E> List<E> selectList(String queryId) {
		List<E> result = null;
		try {
			result = super.selectList(queryId);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return result;
	}

	/**
	 * 전달된 SQL을 이용하여 전체 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return List
	 */
	public <E> List<E> selectList(String queryId, Object parameter) {
		List<E> result = null;
		try {
			result = super.selectList(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return result;
	}

	/**
	 * 전달된 SQL을 이용하여 전체 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return List
	 */
	public <E> List<E> selectList(String queryId, Object parameter, String sqlSessionFactoryName) {
		List<E> result = null;
		try {
			result = getSqlSession(sqlSessionFactoryName).selectList(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return result;
	}

	/**
	 * 전달된 SQL을 이용, RowBounds 범위의 데이터를 조회한다. (parameter Object Type)
	 * <p>
	 * rowBounds에 전달된 offset 만큼 건너 뛰고, 해당 위치로 부터 limit 만큼만 데이터를 조회한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * @param rowBounds (org.apache.ibatis.session.RowBounds Type)
	 * 
	 * @return List
	 */
	public <E> List<E> selectList(String queryId, Object parameter, RowBounds rowBounds) {
		return selectList(queryId, parameter, defaultSqlSessionKey, rowBounds);
	}

	/**
	 * 전달된 SQL을 이용, RowBounds 범위의 데이터를 조회한다. (parameter Object Type)
	 * <p>
	 * rowBounds에 전달된 offset 만큼 건너 뛰고, 해당 위치로 부터 limit 만큼만 데이터를 조회한다.
	 * LimitCountRowBounds 인 경우 limit 를 초과하는 결과가 있는지 검사한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * @param rowBounds (org.apache.ibatis.session.RowBounds Type)
	 * 
	 * @return List
	 */
	public <E> List<E> selectList(String queryId, Object parameter, String sqlSessionFactoryName, RowBounds rowBounds) {
		try {
			// Unbounded LimitCountRowBounds skip the limit check. Adding one to Integer.MAX_VALUE
			// would also overflow to a negative limit.
			if (rowBounds instanceof LimitCountRowBounds && rowBounds.getLimit() != Integer.MAX_VALUE) {
				LimitCountRowBounds limitCountRowBounds = (LimitCountRowBounds)rowBounds;
				// 설정값 + 1로 조회토록 한다.
				RowBounds plusOneRowBounds = new RowBounds(0, limitCountRowBounds.getLimit() + 1);
				// One row beyond the limit is fetched so that an excess can be detected. With a limit
				// of 100, up to 101 rows come back, and a 101st row means the query exceeded the
				// limit.
				List<E> result = getSqlSession(sqlSessionFactoryName).selectList(queryId, parameter, plusOneRowBounds);
				checkRowBoundsException(result, queryId, limitCountRowBounds);
				return result;
			} else {
				List<E> result = getSqlSession(sqlSessionFactoryName).selectList(queryId, parameter, rowBounds);
				return result;
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
	}

	/**
	 * ResultHandler를 이용, 해당 핸들러의 handleResult 메소드를 이용해 데이터를 처리한다.
	 * 
	 * @param queryId
	 * @param handler (org.apache.ibatis.session.ResultHandler Type)
	 */
	public <T> void selectList(String queryId, ResultHandler<T> handler) {
		// The ResultHandler overloads always use the default session.
		try {
			getSqlSession().select(queryId, handler);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
	}

	/**
	 * ResultHandler를 이용, 해당 핸들러의 handleResult 메소드를 이용해 데이터를 처리한다.
	 * <p>
	 * Query의 결과값은 정의된 ResultHandler class의 handleResult() 메소드를 통해 처리 한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * @param handler
	 */
	public <T> void selectList(String queryId, Object parameter, ResultHandler<T> handler) {
		try {
			getSqlSession().select(queryId, parameter, handler);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
	}

	/**
	 * 전달된 SQL을 이용, PagingExecutor 로 페이징 처리된 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return List
	 */
	public <E> List<E> selectPagedList(String queryId, Object parameter) {
		return selectPagedList(queryId, parameter, defaultSqlSessionKey);
	}

	/**
	 * 전달된 SQL을 이용, PagingExecutor 로 페이징 처리된 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return List
	 */
	public <E> List<E> selectPagedList(String queryId, Object parameter, String sqlSessionFactoryName) {
		try {
			if (pagingExecutor != null) {
				List<E> result = pagingExecutor.execute(getSqlSession(sqlSessionFactoryName), queryId, parameter);
				return result;
			} else {
				throw new CommonDaoException("DSODAO008", "To invoke selectPagedList() method, '" + PagingExecutor.class.getSimpleName() + "' must be configured before invocation.");
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
	}

	/**
	 * 전달된 SQL을 이용, PagingExecutor 로 페이징 처리된 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param isExecuteCountQuery (전체 건수 조회 여부)
	 * 
	 * @return List
	 */
	public <E> List<E> selectPagedList(String queryId, Object parameter, boolean isExecuteCountQuery) {
		return selectPagedList(queryId, parameter, defaultSqlSessionKey, isExecuteCountQuery);
	}

	/**
	 * 전달된 SQL을 이용, PagingExecutor 로 페이징 처리된 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * @param isExecuteCountQuery (전체 건수 조회 여부)
	 * 
	 * @return List
	 */
	public <E> List<E> selectPagedList(String queryId, Object parameter, String sqlSessionFactoryName, boolean isExecuteCountQuery) {
		try {
			if (pagingExecutor != null) {
				List<E> result = pagingExecutor.execute(getSqlSession(sqlSessionFactoryName), queryId, parameter, isExecuteCountQuery);
				return result;
			} else {
				throw new CommonDaoException("DSODAO008", "To invoke selectPagedList() method, '" + PagingExecutor.class.getSimpleName() + "' must be configured before invocation.");
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
	}

	/**
	 * 전달된 SQL을 이용, 스크롤방식의 페이징 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param isExecuteCountQuery (전체 건수 조회 여부)
	 * 
	 * @return List
	 */
	public <E> List<E> selectScrollPagedList(String queryId, Object parameter, boolean isExecuteCountQuery) {
		return selectScrollPagedList(queryId, parameter, defaultSqlSessionKey, isExecuteCountQuery);
	}

	/**
	 * 전달된 SQL을 이용, 스크롤방식의 페이징 데이터를 조회한다. (parameter Object Type)
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * @param isExecuteCountQuery (전체 건수 조회 여부)
	 * 
	 * @return List
	 */
	public <E> List<E> selectScrollPagedList(String queryId, Object parameter, String sqlSessionFactoryName, boolean isExecuteCountQuery) {
		// Scroll paging uses its own executor, separate from pagingExecutor. The two get their
		// defaults independently in initDao.
		try {
			if (scrollPagingExecutor != null) {
				List<E> result = scrollPagingExecutor.execute(getSqlSession(sqlSessionFactoryName), queryId, parameter, isExecuteCountQuery);
				return result;
			} else {
				throw new CommonDaoException("DSODAO012", "To invoke selectScrollPagedList() method, '" + PagingExecutor.class.getSimpleName() + "' must be configured before invocation.");
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
	}

	/**
	 * 전달된 SQL을 이용, 스크롤방식의 페이징 데이터를 조회한다. 전체 건수 조회는 하지 않는다.
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return List
	 */
	public <E> List<E> selectScrollPagedList(String queryId, Object parameter) {
		return selectScrollPagedList(queryId, parameter, defaultSqlSessionKey, false);
	}

	/**
	 * 전달된 SQL을 이용, 스크롤방식의 페이징 데이터를 조회한다. 전체 건수 조회는 하지 않는다.
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return List
	 */
	public <E> List<E> selectScrollPagedList(String queryId, Object parameter, String sqlSessionFactoryName) {
		return selectScrollPagedList(queryId, parameter, sqlSessionFactoryName, false);
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삽입한다. (parameter Object Type)
	 * <p>
	 * 파라미터와 함께 단일 데이터 삽입 시 사용한다. Query-map과 매핑된 SQL의 INSERT 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return int
	 */
	public int insert(String queryId, Object parameter) {
		int count = 0;
		try {
			count = super.insert(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삽입한다.
	 * <p>
	 * 단순 INSERT문 실행시 사용한다. Query-map과 매핑된 SQL의 INSERT 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * 
	 * @return int
	 */
	public int insert(String queryId) {
		return insert(queryId, null);
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삽입한다. (parameter Object Type)
	 * <p>
	 * 파라미터와 함께 단일 데이터 삽입 시 사용한다. Query-map과 매핑된 SQL의 INSERT 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return int
	 */
	public int insert(String queryId, Object parameter, String sqlSessionFactoryName) {
		int count = 0;
		try {
			count = getSqlSession(sqlSessionFactoryName).insert(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 변경한다. (parameter Object Type)
	 * <p>
	 * 파라미터와 함께 단일 데이터 변경 시 사용한다. Query-map과 매핑된 SQL의 UPDATE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return int
	 */
	public int update(String queryId, Object parameter) {
		int count = 0;
		try {
			count = super.update(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 변경한다.
	 * <p>
	 * 단순 UPDATE문 실행시 사용한다. Query-map과 매핑된 SQL의 UPDATE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * 
	 * @return int
	 */
	public int update(String queryId) {
		return update(queryId, null);
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 변경한다. (parameter Object Type)
	 * <p>
	 * 파라미터와 함께 단일 데이터 변경 시 사용한다. Query-map과 매핑된 SQL의 UPDATE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return int
	 */
	public int update(String queryId, Object parameter, String sqlSessionFactoryName) {
		int count = 0;
		try {
			count = getSqlSession(sqlSessionFactoryName).update(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삭제한다. (parameter Object Type)
	 * <p>
	 * 파라미터와 함께 단일 데이터 삭제 시 사용한다. Query-map과 매핑된 SQL의 DELETE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * 
	 * @return int
	 */
	public int delete(String queryId, Object parameter) {
		int count = 0;
		try {
			count = super.delete(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삭제한다.
	 * <p>
	 * 단순 DELETE 문 실행시 사용한다. Query-map과 매핑된 SQL의 DELETE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * 
	 * @return int
	 */
	public int delete(String queryId) {
		return delete(queryId, null);
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삭제한다. (parameter Object Type)
	 * <p>
	 * 파라미터와 함께 단일 데이터 삭제 시 사용한다. Query-map과 매핑된 SQL의 DELETE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameter
	 * @param sqlSessionFactoryName
	 * 
	 * @return int
	 */
	public int delete(String queryId, Object parameter, String sqlSessionFactoryName) {
		int count = 0;
		try {
			count = getSqlSession(sqlSessionFactoryName).delete(queryId, parameter);
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삽입한다. (parameterList List Type)
	 * <p>
	 * List에 담긴 데이터를 이용하여 일괄적으로 데이터 삽입시 사용한다. Query-map과 매핑된 SQL의 INSERT 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameterList
	 * 
	 * @return int
	 */
	public int batchInsert(String queryId, List<?> parameterList) {
		return batchInsert(queryId, parameterList, defaultSqlSessionKey, false);
	}
	
	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삽입한다. (parameterList List Type)
	 * <p>
	 * List에 담긴 데이터를 이용하여 일괄적으로 데이터 삽입시 사용한다. Query-map과 매핑된 SQL의 INSERT 문을 이용한다. useAddBatch 인자가 true 인 경우 PreparedStatement 의 addBatch() 메소드를
	 * 사용하고, false 인 경우 executeUpdate() 메소드를 사용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameterList
	 * @param useAddBatch
	 * 
	 * @return int
	 */
	
	public int batchInsert(String queryId, List<?> parameterList, boolean useAddBatch) {
		return batchInsert(queryId, parameterList, defaultSqlSessionKey, useAddBatch);
	}
	
	
	public int batchInsert(String queryId, List<?> parameterList, String sqlSessionFactoryName) {
		return batchInsert(queryId, parameterList, sqlSessionFactoryName, false);
	}
	
	
	public int batchInsert(String queryId, List<?> parameterList, String sqlSessionFactoryName, boolean useAddBatch) {
		int count = 0;
		Object parameter = null;
		// Null or empty input returns 0 before any session lookup, so an undefined factory name is
		// not reported in that case.
		if (parameterList == null || parameterList.size() == 0) {
			return 0;
		}
		
		// Without add-batch, each row runs immediately on the named session and the per-row counts
		// are added up.
		try {
			if (useAddBatch == false) {
				for (int i = 0; i < parameterList.size(); i++) {
					parameter = parameterList.get(i);
					count += getSqlSession(sqlSessionFactoryName).insert(queryId, parameter);
				}
			} else {
				for (int i = 0; i < parameterList.size(); i++) {
					parameter = parameterList.get(i);
					// Statements are only queued on the "_ADD_BATCH" session here. Nothing runs until
					// executeBatch flushes them, and the returned count comes from that flush, not
					// from per-row results.
					getSqlSession(sqlSessionFactoryName + POSTFIX_FOR_ADDBATCH).insert(queryId, parameter);
				}
				count = executeBatch(sqlSessionFactoryName);
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 수정한다. (parameterList List Type)
	 * <p>
	 * List에 담긴 데이터를 이용하여 일괄적으로 데이터 변경시 사용한다. Query-map과 매핑된 SQL의 UPDATE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameterList
	 * 
	 * @return int
	 */
	public int batchUpdate(String queryId, List<?> parameterList) {
		return batchUpdate(queryId, parameterList, defaultSqlSessionKey);
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 수정한다. (parameterList List Type)
	 * <p>
	 * List에 담긴 데이터를 이용하여 일괄적으로 데이터 변경시 사용한다. Query-map과 매핑된 SQL의 UPDATE 문을 이용한다. useAddBatch 인자가 true 인 경우 PreparedStatement 의 addBatch() 메소드를
	 * 사용하고, false 인 경우 executeUpdate() 메소드를 사용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameterList
	 * @param useAddBatch
	 * 
	 * @return int
	 */
	public int batchUpdate(String queryId, List<?> parameterList, boolean useAddBatch) {
		return batchUpdate(queryId, parameterList, defaultSqlSessionKey, useAddBatch);
	}
	
	public int batchUpdate(String queryId, List<?> parameterList, String sqlSessionFactoryName) {
		return batchUpdate(queryId, parameterList, sqlSessionFactoryName, false);
	}
	
	public int batchUpdate(String queryId, List<?> parameterList, String sqlSessionFactoryName, boolean useAddBatch) {
		int count = 0;
		Object parameter = null;
		if (parameterList == null || parameterList.size() == 0) {
			return 0;
		}
		
		try {
			if (useAddBatch == false) {
				for (int i = 0; i < parameterList.size(); i++) {
					parameter = parameterList.get(i);
					count += getSqlSession(sqlSessionFactoryName).insert(queryId, parameter);
				}
			} else {
				for (int i = 0; i < parameterList.size(); i++) {
					parameter = parameterList.get(i);
					getSqlSession(sqlSessionFactoryName + POSTFIX_FOR_ADDBATCH).insert(queryId, parameter);
				}
				count = executeBatch(sqlSessionFactoryName);
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삭제한다. (parameterList List Type)
	 * <p>
	 * List에 담긴 데이터를 이용하여 일괄적으로 데이터 삭제시 사용한다. Query-map과 매핑된 SQL의 DELETE 문을 이용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameterList
	 * 
	 * @return int
	 */
	public int batchDelete(String queryId, List<?> parameterList) {
		return batchDelete(queryId, parameterList, defaultSqlSessionKey);
	}

	/**
	 * 전달된 SQL을 이용, 해당 데이터를 삭제한다. (parameterList List Type)
	 * <p>
	 * List에 담긴 데이터를 이용하여 일괄적으로 데이터 삭제시 사용한다. Query-map과 매핑된 SQL의 DELETE 문을 이용한다. useAddBatch 인자가 true 인 경우 PreparedStatement 의 addBatch() 메소드를
	 * 사용하고, false 인 경우 executeUpdate() 메소드를 사용한다.
	 * </p>
	 * 
	 * @param queryId
	 * @param parameterList
	 * @param useAddBatch
	 * 
	 * @return int
	 */
	public int batchDelete(String queryId, List<?> parameterList, boolean useAddBatch) {
		return batchDelete(queryId, parameterList, defaultSqlSessionKey, useAddBatch);
	}
	
	
	public int batchDelete(String queryId, List<?> parameterList, String sqlSessionFactoryName) {
		return batchDelete(queryId, parameterList, sqlSessionFactoryName, false);
	}
	
	
	public int batchDelete(String queryId, List<?> parameterList, String sqlSessionFactoryName, boolean useAddBatch) {
		int count = 0;
		Object parameter = null;
		if (parameterList == null || parameterList.size() == 0) {
			return 0;
		}
		
		try {
			if (useAddBatch == false) {
				for (int i = 0; i < parameterList.size(); i++) {
					parameter = parameterList.get(i);
					count += getSqlSession(sqlSessionFactoryName).delete(queryId, parameter);
				}
			} else {
				for (int i = 0; i < parameterList.size(); i++) {
					parameter = parameterList.get(i);
					getSqlSession(sqlSessionFactoryName + POSTFIX_FOR_ADDBATCH).delete(queryId, parameter);
				}
				count = executeBatch(sqlSessionFactoryName);
			}
		} catch (RuntimeException e) {
			throw translateException(e);
		}
		return count;
	}
	
	/**
	 * Returned by the add-batch paths when the flush produced no results. Its value lies outside
	 * the JDBC status codes -2 and -3.
	 */
	public static final int ADD_BATCH_ALREADY_EXECUTED = -9;
	
	private int executeBatch(String sqlSessionFactoryName) {
		
		int count = 0;
		
		List<BatchResult> batchResults = getSqlSession(sqlSessionFactoryName + POSTFIX_FOR_ADDBATCH).flushStatements();
		// flushStatements returned no results, so there is no count to report and the -9 marker is
		// returned instead.
		if (batchResults.size() == 0) {
			return ADD_BATCH_ALREADY_EXECUTED;
		} else {
			BatchResult batchResult = batchResults.get(0);
			
			
			int[] jdbcResults = batchResult.getUpdateCounts();
			
			// A non-negative first count means per-row counts, which are summed; for example {1,
			// 1, 3} gives 5. A negative first count is a JDBC status such as SUCCESS_NO_INFO (-2)
			// or EXECUTE_FAILED (-3) and is returned as is, so callers can receive a negative
			// result.
			if (jdbcResults.length > 0 && jdbcResults[0] >= 0) {
				for (int result : jdbcResults) {
					count += result;
				}
			} else {
				count = jdbcResults[0];
			}
		}
		return count;
	}

	/**
	 * 등록된 모든 SqlSession 의 SQL 정보 갱신을 사전 준비한다.
	 */
	public void afterPrepareRefresh(Object oldBean) throws Exception {
		
		// Every entry is prepared, including the "_ADD_BATCH" companions.
		if (localSqlSessionMap != null && localSqlSessionMap.size() > 0) {
			for (String localSqlSessionMapKey : localSqlSessionMap.keySet()) {
				
				SqlSession sqlSession = localSqlSessionMap.get(localSqlSessionMapKey);
				if (sqlSession instanceof CommonDaoSqlSession) {
					((CommonDaoSqlSession)sqlSession).prepareRefresh();
				} else {
					throw new CommonDaoException("'sqlSessionFactory' property must be type of CommonDaoSqlSessionFactory to use refresh().");
				}
				
			}
		}
	}

	/**
	 * 전달된 쿼리 목록에 대해 기본 SqlSession 의 SQL 정보 갱신을 사전 준비한다.
	 */
	public void afterPrepareRefreshByTag(Object oldBean, List<QueryEntity> reqList) throws Exception {
		afterPrepareRefreshByTag(oldBean, defaultSqlSessionKey, reqList);
	}
	
	

	
	
	
	
	
	public void afterPrepareRefreshByTag(Object oldBean, String sqlSessionFactoryName, List<QueryEntity> reqList) throws Exception {
		// Only the named session is prepared here; its "_ADD_BATCH" companion is not.
		SqlSession localSqlSession = getSqlSession(sqlSessionFactoryName);
		
		if (localSqlSession instanceof CommonDaoSqlSession) {
			((CommonDaoSqlSession)localSqlSession).prepareRefreshOfQueryList(reqList);
		} else {
			throw new CommonDaoException("'sqlSessionFactory' property must be type of CommonDaoSqlSessionFactory to use refresh().");
		}
	}
	
	/**
	 * 사전 준비된 SQL 정보의 갱신을 확정한다.
	 */
	public void afterConfirmRefresh(Object oldBean) {
		
		if (localSqlSessionMap != null && localSqlSessionMap.size() > 0) {
			for (String localSqlSessionMapKey : localSqlSessionMap.keySet()) {
				SqlSession sqlSession = localSqlSessionMap.get(localSqlSessionMapKey);
				if (sqlSession instanceof CommonDaoSqlSession) {
					((CommonDaoSqlSession)sqlSession).confirmRefresh();
				} else {
					throw new CommonDaoException("'sqlSessionFactory' property must be type of CommonDaoSqlSessionFactory to use refresh().");
				}
				
			}
		}
		
	}

	/**
	 * 사전 처리되어 있는 SQL 정보의 Refresh를 취소한다.
	 */
	public void afterRollbackRefresh(Object oldBean) {
		
		if (localSqlSessionMap != null && localSqlSessionMap.size() > 0) {
			for (String localSqlSessionMapKey : localSqlSessionMap.keySet()) {
				SqlSession sqlSession = localSqlSessionMap.get(localSqlSessionMapKey);
				if (sqlSession instanceof CommonDaoSqlSession) {
					((CommonDaoSqlSession)sqlSession).rollbackRefresh();
				} else {
					throw new CommonDaoException("'sqlSessionFactory' property must be type of CommonDaoSqlSessionFactory to use refresh().");
				}
				
			}
		}
		
	}

	/**
	 * 전달된 결과 데이터가 rowBounds limit count 보다 크면 dataCut 설정에 따라 다음의 처리가 된다. - false : CommonDaoException 발생. - true : WARN 로그 남기고, 초과된 데이터 잘라냄.
	 * 
	 * @param result
	 * @param queryId
	 * @param limitCountRowBounds
	 */
	protected <E> void checkRowBoundsException(List<E> result, String queryId, LimitCountRowBounds limitCountRowBounds) {
		// The query fetched at most limit + 1 rows, so the result can exceed the limit by exactly
		// one row. Dropping the last row trims it back to the limit; for example, 101 rows become
		// 100.
		if (result.size() > limitCountRowBounds.getLimit()) {
			if (limitCountRowBounds.isDataCut() == false) {
				throw new CommonDaoException("Query ID[" + queryId + "] has returned result data exceeding limit count : " + limitCountRowBounds.getLimit());
			} else {
				LOGGER.warn("Query ID[{}] has returned result data exceeding limit count : {}", queryId, limitCountRowBounds.getLimit());
				LOGGER.warn("But because 'dataCut' is 'true', first {} result data has returned.", limitCountRowBounds.getLimit());
				result.remove(result.size() - 1);
			}
		}
	}

	/**
	 * 런타임 예외를 변환한다.
	 * 
	 * @param exception runtimeException (useOriginalException 가 true 인 경우 원래 예외를 그대로 반환하고, false 인 경우 ExceptionWrapper 또는 CommonDaoException 으로 변환하여 반환. wrappingIgnoreExceptions 에 해당하는 예외는 그대로 던진다.)
	 */
	protected RuntimeException translateException(RuntimeException exception) {
		// Exceptions already of this DAO's own type pass through unchanged, whatever the other
		// settings are.
		if (exception instanceof CommonDaoException) {
			return exception;
		}
		// With useOriginalException at its default of true, every exception is returned
		// untranslated, and neither the ignore list nor the wrapper is consulted.
		if (useOriginalException == false) {
			if (wrappingIgnoreExceptions != null) {
				for (int i = 0; i < wrappingIgnoreExceptions.length; i++) {
					// isAssignableFrom lets subclasses of a listed class match too. A match is
					// thrown from here rather than returned to the caller.
					if (wrappingIgnoreExceptions[i].isAssignableFrom(exception.getClass())) {
						throw exception;
					}
				}
			}
			if (exceptionWrapper != null) {
				RuntimeException rex = exceptionWrapper.execute(exception);
				// When the wrapper returns null, the exception falls back to a CommonDaoException
				// with code DSOMCD001 that carries the original as its cause.
				if (rex != null) {
					return rex;
				}
			}
			return new CommonDaoException("DSOMCD001", exception.getMessage(), exception);
		} else {
			return exception;
		}
	}

	public void setWrappingIgnoreExceptions(Class[] wrappingIgnoreExceptions) {
		this.wrappingIgnoreExceptions = wrappingIgnoreExceptions;
	}

}
