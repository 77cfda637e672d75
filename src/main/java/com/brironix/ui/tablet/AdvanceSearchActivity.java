/*
 * Runs the advanced search form. onClick handles the search button itself and passes every other
 * view to BaseActivity. performAdvanceSearch builds the query attributes, chooses the search type
 * and sets the updated intent before swapping in a new list fragment, so each search replaces the
 * previous results.
 */
package com.brironix.ui.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;
import com.brironix.ui.SearchResultListFragment;

import java.util.HashMap;
import java.util.Map;

import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;

/**
 * Advanced search: keywords, author and title. Search puts the query into this activity's intent
 * and shows a fresh {@link SearchResultListFragment} below the form; an empty form starts nothing.
 */
public class AdvanceSearchActivity extends BaseActivity {

	private EditText mEditKeywords = null;
	private EditText mEditAuthor = null;
	private EditText mEditTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_search);
		initCommonViews();

		mEditKeywords = (EditText) findViewById(R.id.edit_adv_keywords);
		mEditAuthor = (EditText) findViewById(R.id.edit_adv_author);
		mEditTitle = (EditText) findViewById(R.id.edit_adv_title);
		// The activity itself is the click listener; ids other than the search button go on to
		// super.onClick.
		findViewById(R.id.btn_adv_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_adv_search) {
			performAdvanceSearch();
		} else {
			super.onClick(view);
		}
	}

	private void performAdvanceSearch() {
		String keywords = mEditKeywords.getText().toString().trim();
		String author = mEditAuthor.getText().toString().trim();
		String title = mEditTitle.getText().toString().trim();
		// With all three fields empty nothing happens: the keyboard stays open and earlier results
		// remain.
		if (keywords.length() == 0 && author.length() == 0 && title.length() == 0) {
			return;
		}
		mInputMethodManager.hideSoftInputFromWindow(mEditKeywords.getWindowToken(), 0);

		Map<String, String> qAttributes = new HashMap<String, String>();
		if (keywords.length() > 0) {
			// Only keywords get their spaces encoded, so "heart valve" becomes "heart%20valve";
			// author and title are stored as typed, apart from the trim.
			qAttributes.put("empty", keywords.replace(" ", "%20"));
		}
		if (author.length() > 0) {
			qAttributes.put("name", author);
		}
		if (title.length() > 0) {
			qAttributes.put("title", title);
		}
		MetaDataUrlCreatorBean bean = new MetaDataUrlCreatorBean();
		// Without a current journal the bean carries no journal id.
		if (getCurrentJournal() != null) {
			bean.setJournalId(getCurrentJournal().getJournalID());
		}
		bean.setqConstants(qAttributes);

		Bundle bundle = new Bundle();
		bundle.putParcelable("search_info", bean);
		// Copying the current intent keeps any extras it already had alongside the new search
		// extras.
		Intent intent = new Intent(getIntent());
		intent.putExtra("bundle", bundle);
		// Keywords alone give advance_basic_search; any author or title gives
		// advance_non_basic_search.
		intent.putExtra("search_type", author.length() == 0 && title.length() == 0
				? "advance_basic_search" : "advance_non_basic_search");
		// This is empty when only author or title was filled in.
		intent.putExtra("search_keyword", keywords);
		setIntent(intent);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.adv_search_result_container, SearchResultListFragment.init(), "search_result_list")
				.commit();
	}
}
