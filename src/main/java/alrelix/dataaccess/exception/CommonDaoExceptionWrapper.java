package alrelix.dataaccess.exception;

import java.sql.SQLException;

/**
 * Default ExceptionWrapper: the first SQLException in the cause chain gives a CommonDaoException
 * with its SQLState as code and its message. Without one it returns null.
 */
public class CommonDaoExceptionWrapper implements ExceptionWrapper {

	public RuntimeException execute(RuntimeException exception) {
		for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
			if (cause instanceof SQLException) {
				return new CommonDaoException(((SQLException) cause).getSQLState(), cause.getMessage(), exception);
			}
		}
		return null;
	}
}
