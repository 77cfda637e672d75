package com.brironix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brironix.ncc.R;

/**
 * Lists search results in a {@link SearchResultListFragment}; on large tablets the selected
 * article is shown beside the list (res/layout-large).
 */
public class SearchResultActivity extends BaseActivity {

	private static final String LIST_TAG = "search_result_list";

	private SearchResultListFragment mSearchResultListFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initCommonViews();

		FragmentManager manager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the list. The lookup by tag
		// keeps a second one from being added.
		mSearchResultListFragment = (SearchResultListFragment) manager.findFragmentByTag(LIST_TAG);
		if (mSearchResultListFragment == null) {
			mSearchResultListFragment = SearchResultListFragment.init();
			manager.beginTransaction().add(R.id.search_result_container, mSearchResultListFragment, LIST_TAG).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent first, so later getIntent calls see the new search; then the list is updated.
		setIntent(intent);
		mSearchResultListFragment.onNewIntentUpdate(intent);
	}

	/**
	 * Keeps the search box open (true) or closes it.
	 */
	public void setActionOpen(boolean open) {
		mSearchBox.setVisibility(open ? View.VISIBLE : View.GONE);
	}
}
