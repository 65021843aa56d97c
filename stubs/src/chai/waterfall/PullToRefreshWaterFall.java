// Stands in for the PullToRefreshWaterFall widget (chai.waterfall): a PullToRefreshBase around a
// two-column MultiColumnListView.
package chai.waterfall;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;

public class PullToRefreshWaterFall extends PullToRefreshBase<MultiColumnListView> {

	public PullToRefreshWaterFall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MultiColumnListView createRefreshableView(Context context) {
		return new MultiColumnListView(context, null);
	}
}
