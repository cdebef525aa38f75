package alrelix.dataaccess.mybatis;

import org.apache.ibatis.session.RowBounds;

/**
 * RowBounds from the first row with a limit that the result may not exceed. With dataCut the
 * first limit rows come back instead of an exception. A limit of Integer.MAX_VALUE is unbounded.
 */
public class LimitCountRowBounds extends RowBounds {

	private final boolean dataCut;

	public LimitCountRowBounds(int limit, boolean dataCut) {
		super(0, limit);
		this.dataCut = dataCut;
	}

	public boolean isDataCut() {
		return dataCut;
	}
}
