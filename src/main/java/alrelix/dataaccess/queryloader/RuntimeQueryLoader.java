package alrelix.dataaccess.queryloader;

/**
 * A QueryLoader that may run again after start-up. Only a factory on such a loader can refresh.
 */
public interface RuntimeQueryLoader extends QueryLoader {
}
