/*
 * Reads every row of the query table in change-date order and keeps the rows of listed queries, or
 * all rows when queryList is null. It groups each row's statement text by namespace and then by
 * statement id. A later row overwrites an earlier one for the same pair, so the latest change date
 * wins. Each namespace then becomes one generated mapper document, which XMLMapperBuilder parses
 * into the Configuration with its shared SQL fragments.
 */
package alrelix.dataaccess.mybatis.queryloader;

import alrelix.dataaccess.model.QueryEntity;
import alrelix.dataaccess.queryloader.QueryLoader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;

/**
 * Loads statements from a table of namespace, statement id, statement element and change date.
 * For each namespace and statement id the row with the latest change date wins.
 */
public class DbQueryLoader implements QueryLoader {

	private DataSource dataSource;

	private String tableName;

	private String namespaceColumn;

	private String stmtIdColumn;

	private String stmtColumn;

	/**
	 * Holds a column name, not a value; it is placed after ORDER BY.
	 */
	private String chngDt;

	public void load(Configuration configuration, List<QueryEntity> queryList) throws Exception {
		Map<String, Map<String, String>> mappers = new HashMap<String, Map<String, String>>();
		// Table and column names go into the SQL as given. The ascending order is what makes the
		// last put for a pair the newest row.
		String sql = "SELECT " + namespaceColumn + ", " + stmtIdColumn + ", " + stmtColumn + " FROM " + tableName + " ORDER BY " + chngDt;
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
			while (resultSet.next()) {
				String namespace = resultSet.getString(1);
				String stmtId = resultSet.getString(2);
				if (isListed(namespace, stmtId, queryList)) {
					// For example, rows (db, insertItem, old) and then (db, insertItem, new) leave
					// only new under db and insertItem.
					mappers.computeIfAbsent(namespace, key -> new HashMap<String, String>()).put(stmtId, resultSet.getString(3));
				}
			}
		}
		for (Map.Entry<String, Map<String, String>> mapper : mappers.entrySet()) {
			// Statement text is appended raw, so each stored value must be a well-formed mapper
			// statement element.
			StringBuilder document = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"https://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n");
			document.append("<mapper namespace=\"").append(mapper.getKey()).append("\">\n");
			for (String stmt : mapper.getValue().values()) {
				document.append(stmt).append('\n');
			}
			document.append("</mapper>");
			ByteArrayInputStream inputStream = new ByteArrayInputStream(document.toString().getBytes(StandardCharsets.UTF_8));
			// The resource name tableName:namespace identifies this generated document to MyBatis.
			new XMLMapperBuilder(inputStream, configuration, tableName + ":" + mapper.getKey(), configuration.getSqlFragments()).parse();
		}
	}

	private boolean isListed(String namespace, String stmtId, List<QueryEntity> queryList) {
		// A null list means a full load; an empty list selects no rows at all.
		if (queryList == null) {
			return true;
		}
		for (QueryEntity query : queryList) {
			if (query.getNamespace().equals(namespace) && query.getStmtId().equals(stmtId)) {
				return true;
			}
		}
		return false;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getNamespaceColumn() {
		return namespaceColumn;
	}

	public void setNamespaceColumn(String namespaceColumn) {
		this.namespaceColumn = namespaceColumn;
	}

	public String getStmtIdColumn() {
		return stmtIdColumn;
	}

	public void setStmtIdColumn(String stmtIdColumn) {
		this.stmtIdColumn = stmtIdColumn;
	}

	public String getStmtColumn() {
		return stmtColumn;
	}

	public void setStmtColumn(String stmtColumn) {
		this.stmtColumn = stmtColumn;
	}

	public String getChngDt() {
		return chngDt;
	}

	public void setChngDt(String chngDt) {
		this.chngDt = chngDt;
	}
}
