package alrelix.dataaccess.exception;

/**
 * Turns an exception of a statement into the one that the DAO throws, or null to leave the choice
 * to the DAO.
 */
public interface ExceptionWrapper {

	RuntimeException execute(RuntimeException exception);
}
