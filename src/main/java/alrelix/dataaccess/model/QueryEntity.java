package alrelix.dataaccess.model;

/**
 * One query, named by its mapper namespace and statement id.
 */
public class QueryEntity {

	private final String namespace;

	private final String stmtId;

	public QueryEntity(String namespace, String stmtId) {
		this.namespace = namespace;
		this.stmtId = stmtId;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getStmtId() {
		return stmtId;
	}
}
