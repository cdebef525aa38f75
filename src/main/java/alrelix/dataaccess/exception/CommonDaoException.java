package alrelix.dataaccess.exception;

/**
 * Exception of the CommonDao, with an optional code such as DSOMCD004 or a SQLState.
 */
public class CommonDaoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String code;

	public CommonDaoException(String message) {
		super(message);
	}

	public CommonDaoException(String code, String message) {
		super(message);
		this.code = code;
	}

	public CommonDaoException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
