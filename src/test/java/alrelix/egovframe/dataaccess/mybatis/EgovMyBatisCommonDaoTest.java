/*
 * Integration tests of EgovMyBatisCommonDao against test-context.xml. setUp copies the item mapper
 * into a temporary directory twice, the second copy under namespace other. It publishes that
 * directory as system property mapperDir before the context starts, so the tests can later edit
 * files that a factory reads. dao uses the default factory sqlSessionFactory, while listDao takes
 * a list of factories whose first serves namespace db from the QUERY table. The helpers build rows
 * with an id and name n<id>, and join the NAME values of result maps.
 */
package alrelix.egovframe.dataaccess.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import alrelix.dataaccess.exception.CommonDaoException;
import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.mybatis.LimitCountRowBounds;
import alrelix.dataaccess.mybatis.factory.CommonDaoSqlSessionFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.RowBounds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs the calls of EgovMyBatisCommonDao through the DAOs of test-context.xml, on a new database
 * for each test.
 */
public class EgovMyBatisCommonDaoTest {

	/**
	 * This statement upper-cases the name, so once a refresh has loaded it, its effect shows as N2
	 * instead of n2.
	 */
	private static final String UPPER_INSERT = "<insert id=\"insertItem\">INSERT INTO ITEM (ID, NAME) VALUES (#{id}, UPPER(#{name}))</insert>";

	private ClassPathXmlApplicationContext context;

	private EgovMyBatisCommonDao dao;

	private EgovMyBatisCommonDao listDao;

	private Path mapperDir;

	@Before
	public void setUp() throws Exception {
		// A writable copy is needed because the refresh test rewrites these files.
		mapperDir = Files.createTempDirectory("mappers");
		String mapper = new String(getClass().getResourceAsStream("/mappers/item.xml").readAllBytes(), StandardCharsets.UTF_8);
		Files.writeString(mapperDir.resolve("item.xml"), mapper);
		// The same statements under a second namespace make short names such as selectItems
		// ambiguous in the file-based factory.
		Files.writeString(mapperDir.resolve("other.xml"), mapper.replace("namespace=\"item\"", "namespace=\"other\""));
		System.setProperty("mapperDir", mapperDir.toString());
		context = new ClassPathXmlApplicationContext("test-context.xml");
		dao = context.getBean("commonDao", EgovMyBatisCommonDao.class);
		listDao = context.getBean("listDao", EgovMyBatisCommonDao.class);
	}

	@After
	public void tearDown() {
		context.close();
	}

	@Test
	public void initDaoTakesOneFactoryOrAList() {
		// The first factory of the list is the default; each one is addressed by its bean name.
		listDao.insert("db.insertItem", item(1));
		assertEquals("n1", listDao.select("db.selectName", 1));
		// The row inserted through the db factory shows through sqlSessionFactory, so both
		// factories use one database.
		assertEquals(1, listDao.selectList("item.selectItems", null, "sqlSessionFactory").size());
		CommonDaoSqlSessionFactory factory = context.getBean("sqlSessionFactory", CommonDaoSqlSessionFactory.class);
		// Setup fails with neither a single factory nor a list, with both together, and with an
		// empty list. Each time afterPropertiesSet throws BeanInitializationException caused by a
		// CommonDaoException.
		assertInitFails(null, null);
		assertInitFails(factory, Collections.singletonList(factory));
		assertInitFails(null, Collections.<CommonDaoSqlSessionFactory>emptyList());
	}

	@Test
	public void statementsRunOnTheDefaultOrTheNamedFactory() {
		assertEquals(1, dao.insert("item.insertItem", item(1)));
		// Each write runs on the default factory and again on the named one, and both return 1 for
		// one row.
		assertEquals(1, dao.insert("item.insertItem", item(2), "sqlSessionFactory"));
		Map<String, Object> changed = item(1);
		changed.put("name", "changed");
		assertEquals(1, dao.update("item.updateItem", changed));
		assertEquals(1, dao.update("item.updateItem", item(2), "sqlSessionFactory"));
		// select returns the generic T, so the expected count is an Integer and the two are
		// compared as objects.
		assertEquals(Integer.valueOf(2), dao.select("item.countItems"));
		assertEquals("changed", dao.<Map<String, Object>>select("item.selectItem", 1).get("NAME"));
		assertEquals("n2", dao.<Map<String, Object>>select("item.selectItem", 2, "sqlSessionFactory").get("NAME"));
		assertEquals("changed,n2", names(dao.selectList("item.selectItems")));
		assertEquals("n2", names(dao.selectList("item.selectItem", 2)));
		assertEquals("n2", names(dao.selectList("item.selectItem", 2, "sqlSessionFactory")));
		assertEquals(1, dao.delete("item.deleteItem", 1));
		assertEquals(1, dao.delete("item.deleteItem", 2, "sqlSessionFactory"));
		// A factory name that matches no bean gives code DSOMCD004.
		assertEquals("DSOMCD004", assertThrows(CommonDaoException.class, () -> dao.select("item.countItems", null, "unknown")).getCode());
	}

	@Test
	public void selectListKeepsToRowBounds() {
		dao.batchInsert("item.insertItem", items(1, 3));
		// RowBounds(1, 2) skips one row and takes two, giving n2 and n3.
		assertEquals("n2,n3", names(dao.selectList("item.selectItems", null, new RowBounds(1, 2))));
		// With three rows, a limit of 2 without dataCut throws, while with dataCut the first two
		// rows return. A limit equal to the row count, or Integer.MAX_VALUE, passes all 3.
		assertThrows(CommonDaoException.class, () -> dao.selectList("item.selectItems", null, new LimitCountRowBounds(2, false)));
		assertEquals("n1,n2", names(dao.selectList("item.selectItems", null, new LimitCountRowBounds(2, true))));
		assertEquals(3, dao.selectList("item.selectItems", null, new LimitCountRowBounds(3, false)).size());
		assertEquals(3, dao.selectList("item.selectItems", null, new LimitCountRowBounds(Integer.MAX_VALUE, false)).size());
	}

	@Test
	public void selectListHandsRowsToAResultHandler() {
		dao.batchInsert("item.insertItem", items(1, 3));
		List<Object> rows = new ArrayList<Object>();
		// The handler gets each row in order: first all three rows, then the single row with id 2,
		// so the list ends n1,n2,n3,n2.
		dao.selectList("item.selectItems", resultContext -> rows.add(resultContext.getResultObject()));
		dao.selectList("item.selectItem", 2, resultContext -> rows.add(resultContext.getResultObject()));
		assertEquals("n1,n2,n3,n2", names(rows));
	}

	@Test
	public void batchCallsRunRowByRowOrByAddBatch() {
		// Without useAddBatch the counts add up per row: 3 inserts, 2 updates and 2 deletes, and 0
		// for an empty list.
		assertEquals(3, dao.batchInsert("item.insertItem", items(1, 3)));
		assertEquals(2, dao.batchUpdate("item.updateItem", items(1, 2)));
		assertEquals(2, dao.batchDelete("item.deleteItem", items(1, 2)));
		assertEquals(0, dao.batchDelete("item.deleteItem", new ArrayList<Object>()));
		// Outside a transaction each add-batch statement has run at once.
		assertEquals(EgovMyBatisCommonDao.ADD_BATCH_ALREADY_EXECUTED, dao.batchInsert("item.insertItem", items(4, 5), true));
		TransactionTemplate transaction = new TransactionTemplate(new DataSourceTransactionManager(context.getBean(DataSource.class)));
		// Inside a transaction the add-batch calls return real counts: 2 updated, then 3 deleted
		// (ids 3 to 5), which leaves 0 rows.
		assertEquals(Integer.valueOf(2), transaction.execute(status -> dao.batchUpdate("item.updateItem", items(4, 5), true)));
		assertEquals(Integer.valueOf(3), transaction.execute(status -> dao.batchDelete("item.deleteItem", items(3, 5), true)));
		assertEquals(Integer.valueOf(0), dao.select("item.countItems"));
		// On a factory with the BATCH executor the add-batch key shares its session.
		assertEquals(EgovMyBatisCommonDao.ADD_BATCH_ALREADY_EXECUTED, listDao.batchInsert("item.insertItem", items(1, 2), "batchSqlSessionFactory", true));
		// In a transaction the BATCH factory returns 2 for two rows, and the count of 4 covers the
		// rows from both calls.
		assertEquals(Integer.valueOf(2), transaction.execute(status -> listDao.batchInsert("item.insertItem", items(3, 4), "batchSqlSessionFactory", true)));
		assertEquals(Integer.valueOf(4), dao.select("item.countItems"));
	}

	@Test
	public void selectPagedListReturnsThePageAndTotalCount() {
		dao.batchInsert("item.insertItem", items(1, 5));
		// page(2) with pageSize 2 gives offset (2 - 1) * 2 = 2, so the rows are n3 and n4, and
		// totalCount is all 5 rows of the statement.
		Map<String, Object> page = page(2);
		assertEquals("n3,n4", names(dao.selectPagedList("item.selectItems", page)));
		assertEquals(5, page.get("totalCount"));
		page = page(3);
		// Page 3 holds only n5, and with counting off, totalCount is never put in the map.
		assertEquals("n5", names(dao.selectPagedList("item.selectItems", page, false)));
		assertFalse(page.containsKey("totalCount"));
	}

	@Test
	public void selectScrollPagedListTellsWhetherAPageFollows() {
		dao.batchInsert("item.insertItem", items(1, 5));
		Map<String, Object> page = page(2);
		// Scroll paging counts only when asked to. Page 2 fetches n3, n4 and n5, so hasNext is
		// true.
		assertEquals("n3,n4", names(dao.selectScrollPagedList("item.selectItems", page)));
		assertEquals(true, page.get("hasNext"));
		assertFalse(page.containsKey("totalCount"));
		page = page(3);
		// Page 3 fetches only n5, so hasNext is false, and the true flag adds totalCount 5.
		assertEquals("n5", names(dao.selectScrollPagedList("item.selectItems", page, true)));
		assertEquals(false, page.get("hasNext"));
		assertEquals(5, page.get("totalCount"));
	}

	@Test
	public void statementsComeFromTheQueryTable() {
		// The latest CHNG_DT wins over the 'stale' row.
		assertEquals(EgovMyBatisCommonDao.ADD_BATCH_ALREADY_EXECUTED, listDao.batchInsert("db.insertItem", items(1, 2), true));
		assertEquals("n2", listDao.select("db.selectName", 2));
		// plainDbDao serves the same db statements through a factory that cannot refresh, as the
		// refresh test shows.
		EgovMyBatisCommonDao plainDbDao = context.getBean("plainDbDao", EgovMyBatisCommonDao.class);
		assertEquals(EgovMyBatisCommonDao.ADD_BATCH_ALREADY_EXECUTED, plainDbDao.batchInsert("db.insertItem", items(3, 3), true));
		assertEquals("n3", plainDbDao.select("db.selectName", 3));
	}

	@Test
	public void refreshRunsTheNewStatementsOnConfirmOnly() throws Exception {
		// Adds a newer insertItem row, so the next load prefers UPPER_INSERT.
		insertQuery("insertItem", UPPER_INSERT);
		listDao.afterPrepareRefresh(null);
		// After the rollback, the live statement still stores the name as given, n1.
		listDao.afterRollbackRefresh(null);
		listDao.insert("db.insertItem", item(1));
		assertEquals("n1", listDao.select("db.selectName", 1));
		listDao.afterPrepareRefresh(null);
		// After confirm, both the plain insert and the add-batch insert use the new statement,
		// storing N2 and N3.
		listDao.afterConfirmRefresh(null);
		listDao.insert("db.insertItem", item(2));
		listDao.batchInsert("db.insertItem", items(3, 3), true);
		// The short name selectName still resolves, because confirmRefresh put the new statement
		// back under both its full and its short name.
		assertEquals("N2", listDao.select("selectName", 2));
		assertEquals("N3", listDao.select("db.selectName", 3));
		EgovMyBatisCommonDao plainDbDao = context.getBean("plainDbDao", EgovMyBatisCommonDao.class);
		assertThrows(CommonDaoException.class, () -> plainDbDao.afterPrepareRefresh(null));
	}

	@Test
	public void refreshByListChangesOnlyTheListedQueries() throws Exception {
		dao.batchInsert("item.insertItem", items(1, 2));
		insertQuery("insertItem", UPPER_INSERT);
		insertQuery("selectName", "<select id=\"selectName\" resultType=\"string\">SELECT 'new' FROM ITEM WHERE ID = #{id}</select>");
		// Only db.selectName is listed, so the newer insertItem row is not loaded and insertItem
		// keeps storing n3 as given.
		listDao.afterPrepareRefreshByTag(null, Collections.singletonList(new QueryEntity("db", "selectName")));
		listDao.afterConfirmRefresh(null);
		assertEquals("new", listDao.select("db.selectName", 1));
		listDao.insert("db.insertItem", item(3));
		assertEquals("n3", dao.<Map<String, Object>>select("item.selectItem", 3).get("NAME"));
		// For mapper files, the files of the listed namespaces load again.
		for (String file : new String[] { "item.xml", "other.xml" }) {
			// Both files change, but only namespace item is listed, so other keeps its ascending
			// order.
			Path path = mapperDir.resolve(file);
			Files.writeString(path, Files.readString(path).replace("ORDER BY ID", "ORDER BY ID DESC"));
		}
		listDao.afterPrepareRefreshByTag(null, "fileSqlSessionFactory", Collections.singletonList(new QueryEntity("item", "selectItems")));
		listDao.afterConfirmRefresh(null);
		assertEquals("n3,n2,n1", names(listDao.selectList("item.selectItems", null, "fileSqlSessionFactory")));
		assertEquals("n1,n2,n3", names(listDao.selectList("other.selectItems", null, "fileSqlSessionFactory")));
		// The short name that both namespaces hold stays ambiguous.
		assertThrows(RuntimeException.class, () -> listDao.selectList("selectItems", null, "fileSqlSessionFactory"));
	}

	@Test
	public void exceptionsAreTranslatedOnlyWhenAsked() {
		dao.insert("item.insertItem", item(1));
		// By default the exception from the duplicate key comes through without being wrapped.
		RuntimeException original = assertThrows(RuntimeException.class, () -> dao.insert("item.insertItem", item(1)));
		assertFalse(original instanceof CommonDaoException);
		// An unknown factory name gives a CommonDaoException even by default.
		assertEquals("DSOMCD004", assertThrows(CommonDaoException.class, () -> dao.insert("item.insertItem", null, "unknown")).getCode());
		dao.setUseOriginalException(false);
		// With translation on, the duplicate key gives code 23505, the SQLState of a unique-key
		// violation.
		assertEquals("23505", assertThrows(CommonDaoException.class, () -> dao.insert("item.insertItem", item(1))).getCode());
		assertEquals("DSOMCD004", assertThrows(CommonDaoException.class, () -> dao.insert("item.insertItem", null, "unknown")).getCode());
		dao.setWrappingIgnoreExceptions(new Class[] { DataAccessException.class });
		// An exception of a listed class, here DataAccessException, passes through unwrapped and
		// keeps its original class.
		assertSame(original.getClass(), assertThrows(RuntimeException.class, () -> dao.insert("item.insertItem", item(1))).getClass());
		dao.setWrappingIgnoreExceptions(null);
		dao.setExceptionWrapper(exception -> null);
		// A wrapper that returns null leaves the choice to the DAO, which then uses code
		// DSOMCD001.
		assertEquals("DSOMCD001", assertThrows(CommonDaoException.class, () -> dao.insert("item.insertItem", item(1))).getCode());
	}

	/**
	 * The single-factory setter runs only when a factory is given, while the list setter always
	 * runs, even with null.
	 */
	private void assertInitFails(CommonDaoSqlSessionFactory factory, List<CommonDaoSqlSessionFactory> factoryList) {
		EgovMyBatisCommonDao commonDao = new EgovMyBatisCommonDao();
		if (factory != null) {
			commonDao.setSqlSessionFactory(factory);
		}
		commonDao.setSqlSessionFactoryList(factoryList);
		assertTrue(assertThrows(BeanInitializationException.class, commonDao::afterPropertiesSet).getCause() instanceof CommonDaoException);
	}

	private void insertQuery(String stmtId, String stmt) {
		// Stores the statement under namespace db with CURRENT_TIMESTAMP as its change date, so it
		// sorts after the rows already in the table.
		new JdbcTemplate(context.getBean(DataSource.class)).update("INSERT INTO QUERY VALUES ('db', ?, ?, CURRENT_TIMESTAMP)", stmtId, stmt);
	}

	private static Map<String, Object> item(int id) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", id);
		item.put("name", "n" + id);
		return item;
	}

	private static List<Map<String, Object>> items(int from, int to) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int id = from; id <= to; id++) {
			items.add(item(id));
		}
		return items;
	}

	private static Map<String, Object> page(int pageNo) {
		Map<String, Object> page = new HashMap<String, Object>();
		page.put("pageNo", pageNo);
		// Every paging test uses page size 2, so page n covers ids 2n-1 and 2n.
		page.put("pageSize", 2);
		return page;
	}

	private static String names(List<?> rows) {
		List<String> names = new ArrayList<String>();
		for (Object row : rows) {
			// Each row must be a map with a NAME key, or the casts fail.
			names.add((String) ((Map<?, ?>) row).get("NAME"));
		}
		return String.join(",", names);
	}
}
