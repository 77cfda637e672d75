/*
 * Keeps the result list and the index of the shown article, plus one ArticalDetailFragment tagged
 * article_detail: the first showArticle adds it, and later calls refresh it in place. readIntent
 * resets the list and index from the intent, both on creation and on every new intent. The index
 * is saved across recreation, and since the restored fragment already shows that article, only the
 * buttons are updated then.
 */
package com.brironix.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brironix.ncc.R;
import com.brironix.ui.ArticalDetailFragment;
import com.brironix.ui.BaseActivity;

import java.util.List;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.SearchResultMetaBean;

/**
 * Phone screen of one article of a search result (extras "search_result", "selected_index"); the
 * next and previous buttons step through the result list.
 */
public class ArticalDetailActivity extends BaseActivity {

	private static final String DETAIL_TAG = "article_detail";

	private List<ArticleMetadataBean> mArticleList = null;
	private int mSelectedIndex = 0;
	private ImageButton mBtnNext = null;
	private ImageButton mBtnPrevious = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artical_detail);
		initCommonViews();

		mBtnNext = (ImageButton) findViewById(R.id.btn_article_next);
		mBtnPrevious = (ImageButton) findViewById(R.id.btn_article_previous);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index stays in range because updateButtons disables Next at the last article
				// and Previous at the first.
				mSelectedIndex++;
				showArticle();
			}
		});
		mBtnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedIndex--;
				showArticle();
			}
		});

		readIntent(getIntent());
		if (savedInstanceState != null) {
			// The restored detail fragment still shows this article.
			mSelectedIndex = savedInstanceState.getInt("selected_index", mSelectedIndex);
			updateButtons();
		} else {
			showArticle();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent(intent);
		showArticle();
	}

	private void readIntent(Intent intent) {
		SearchResultMetaBean result = intent.getParcelableExtra("search_result");
		// The list is replaced by each new intent, and the index falls back to 0 when the extra is
		// absent.
		mArticleList = result.getArticleMetaBeanList();
		mSelectedIndex = intent.getIntExtra("selected_index", 0);
	}

	private void updateButtons() {
		mBtnPrevious.setEnabled(mSelectedIndex > 0);
		// With 5 articles, index 4 disables Next and index 0 disables Previous; with a single
		// article both are off.
		mBtnNext.setEnabled(mSelectedIndex < mArticleList.size() - 1);
	}

	private void showArticle() {
		updateButtons();
		ArticleMetadataBean article = mArticleList.get(mSelectedIndex);

		ArticalDetailFragment fragment = (ArticalDetailFragment) getSupportFragmentManager()
				.findFragmentByTag(DETAIL_TAG);
		// The fragment is added only once; after that refreshArticle reuses it, keeping its views
		// and download receiver.
		if (fragment == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.artical_detail_view, ArticalDetailFragment.init(article), DETAIL_TAG).commit();
		} else {
			fragment.refreshArticle(article);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, where it overrides the index taken from the intent.
		outState.putInt("selected_index", mSelectedIndex);
	}
}
