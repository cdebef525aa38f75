package alrelix.dataaccess.queryloader;

import alrelix.dataaccess.model.QueryEntity;

import java.util.List;

import org.apache.ibatis.session.Configuration;

/**
 * Loads mapped statements into a Configuration: all of them when queryList is null, else those
 * of the listed queries.
 */
public interface QueryLoader {

	void load(Configuration configuration, List<QueryEntity> queryList) throws Exception;
}
