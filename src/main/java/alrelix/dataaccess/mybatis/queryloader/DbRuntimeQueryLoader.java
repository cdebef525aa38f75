package alrelix.dataaccess.mybatis.queryloader;

import alrelix.dataaccess.queryloader.RuntimeQueryLoader;

/**
 * DbQueryLoader that may run again after start-up, so that its factory can refresh.
 */
public class DbRuntimeQueryLoader extends DbQueryLoader implements RuntimeQueryLoader {
}
