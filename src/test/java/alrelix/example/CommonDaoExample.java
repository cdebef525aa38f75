/*
 * Loads a Spring context from the classpath, takes its CommonDao bean, batch-inserts five item
 * maps, updates the second, then lists, pages, deletes and counts, printing each result.
 */
package alrelix.example;

import alrelix.dataaccess.CommonDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Builds the CommonDao of context.xml on an in-memory H2 database and runs a few calls.
 */
public class CommonDaoExample {

	public static void main(String[] args) {
		// Try-with-resources closes the context when main ends, even if a DAO call throws.
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("context.xml")) {
			CommonDao dao = context.getBean(CommonDao.class);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int id = 1; id <= 5; id++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("id", id);
				item.put("name", "item " + id);
				items.add(item);
			}
			System.out.println("batchInsert: " + dao.batchInsert("item.insertItem", items));
			// Index 1 is the map with id 2, and that same map is passed to update.
			items.get(1).put("name", "item 2 updated");
			System.out.println("update: " + dao.update("item.updateItem", items.get(1)));
			System.out.println("selectList: " + dao.selectList("item.selectItems"));
			Map<String, Object> page = new HashMap<String, Object>();
			page.put("pageNo", 2);
			page.put("pageSize", 2);
			// totalCount is read from the page map after the call, so it prints whatever
			// selectPagedList stored there, or null.
			System.out.println("selectPagedList: " + dao.selectPagedList("item.selectItems", page) + ", totalCount " + page.get("totalCount"));
			// Passes the bare id 5 rather than a map, targeting the last inserted item.
			System.out.println("delete: " + dao.delete("item.deleteItem", 5));
			System.out.println("count: " + dao.select("item.countItems"));
		}
	}
}
