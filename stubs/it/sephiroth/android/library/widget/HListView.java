// Stand-in for sephiroth's HListView (not served; the served imagezoom aar does not hold it): a horizontally
// scrolling row that shows every view of its adapter and rebuilds them when the adapter's data changes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.calmevio.putianapp.util.HorizontalListView;

/** The app's HorizontalListView without a scroll bar, scrolled back to the start whenever it is refilled. */
public class HListView extends HorizontalListView {

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void fillRow() {
		super.fillRow();
		if (getAdapter() != null) {
			scrollTo(0, 0);
		}
	}
}
