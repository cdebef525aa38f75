package alrelix.refresh;

import alrelix.dataaccess.model.QueryEntity;

import java.util.List;

/**
 * Called by a refresh trigger: prepare (all queries or a list), then confirm or roll back.
 */
public interface BeanRefreshCallback {

	void afterPrepareRefresh(Object oldBean) throws Exception;

	void afterPrepareRefreshByTag(Object oldBean, List<QueryEntity> reqList) throws Exception;

	void afterConfirmRefresh(Object oldBean);

	void afterRollbackRefresh(Object oldBean);
}
