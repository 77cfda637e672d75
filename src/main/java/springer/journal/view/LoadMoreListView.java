package springer.journal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brironix.ncc.R;

/**
 * A list with a "loading" footer row. While loading is enabled, scrolling to the footer asks the
 * {@link OnLoadMoreListener} for the next page once, until {@link #onLoadMoreComplete()}.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener = null;
	private View mFooterView = null;
	private boolean mIsLoading = false;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated without attaching so it can be added as a footer later. The list only supplies
		// its layout params.
		mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_load_more_footer, this, false);
		// A list keeps one scroll listener, so a later setOnScrollListener call would replace this
		// one and stop load-more.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Shows the footer row; reaching it asks for more.
	 */
	public void enableLoading() {
		// Any footer counts, so this also stops the same footer from being added twice.
		if (getFooterViewsCount() == 0) {
			// The footer row is not selectable.
			addFooterView(mFooterView, null, false);
		}
	}

	/**
	 * Removes the footer row; no more pages are asked for.
	 */
	public void disableLoading() {
		removeFooterView(mFooterView);
	}

	/**
	 * The page asked for has arrived (or failed): the end of the list may ask again.
	 */
	public void onLoadMoreComplete() {
		mIsLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// the footer row is there exactly while loading is enabled
		if (mOnLoadMoreListener != null && getFooterViewsCount() > 0 && !mIsLoading
				&& totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the callback so a scroll during onLoadMore cannot ask a second time.
			mIsLoading = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
