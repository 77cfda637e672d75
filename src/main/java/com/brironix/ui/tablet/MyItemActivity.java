/*
 * Lists what the user has kept on the device (downloaded articles, downloaded videos and saved
 * searches) in a two-pane screen: a category list on one side and the items of the chosen category
 * on the other. The chosen tab comes from the launching intent, or from a later one, and is stored
 * in mSelectedTab. onResume reloads the lists from the database through showCategory each time the
 * screen returns. Clicks and long presses on both lists come back to this one activity, which
 * decides what to do from the list that was touched and from mSelectedTab.
 */
package com.brironix.ui.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import springer.journal.adapter.MyItemCatAdapter;
import springer.journal.adapter.SavedSearchesAdapter;
import springer.journal.adapter.SearchListAdapter;
import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.MySaveItemsCategory;
import springer.journal.beans.MySaveItemsCategory.CatType;
import springer.journal.beans.VideoInfo;
import springer.journal.db.SpringerDALAdapter;
import springer.journal.utils.FileUtils;
import springer.journal.utils.UtilsFunctions;

/**
 * My Items: the downloaded articles, the downloaded videos and the saved searches. The extra
 * "tab_index" selects the category shown first (0 articles, 1 videos, 2 searches).
 */
public class MyItemActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Extra read in onCreate and onNewIntent to choose the first category.
	 */
	public static final String KEY_TAB_INDEX = "tab_index";
	/**
	 * The three tab values double as row positions in the category list, because onCreate adds the
	 * categories in this same order.
	 */
	public static final int TAB_ARTICLES = 0;
	public static final int TAB_VIDEOS = 1;
	public static final int TAB_SEARCHES = 2;

	/**
	 * Market search used by playVideo when no app can play the video.
	 */
	private static final String MARKET_VIDEO_PLAYER_QUERY = "market://search?q=video%20player";

	private ListView mCatList = null;
	private ListView mItemList = null;
	private TextView mEmptyText = null;
	/**
	 * Category currently shown; click handling depends on it, so it must always match the adapter
	 * set on mItemList.
	 */
	private int mSelectedTab = TAB_ARTICLES;

	/**
	 * Kept so deleteArticle can find the DOI of a long-pressed row by its position.
	 */
	private List<ArticleMetadataBean> mArticles = null;
	private BaseAdapter mArticleAdapter = null;
	/**
	 * Same order as the rows of the video adapter, so a row position indexes this list directly.
	 */
	private List<VideoInfo> mVideos = null;
	private SavedSearchesAdapter mSearchesAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_item_layout);
		setTitle(R.string.my_items_title);
		initCommonViews();

		List<MySaveItemsCategory> categories = new ArrayList<MySaveItemsCategory>();
		categories.add(new MySaveItemsCategory(getString(R.string.my_items_articles), CatType.CAT_ARTICLES));
		categories.add(new MySaveItemsCategory(getString(R.string.my_items_videos), CatType.CAT_VIDEOS));
		categories.add(new MySaveItemsCategory(getString(R.string.my_items_searches), CatType.CAT_SEARCHES));

		// Single choice lets showCategory mark the current category as checked.
		mCatList = (ListView) findViewById(R.id.my_item_cat_list);
		mCatList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCatList.setAdapter(new MyItemCatAdapter(this, categories));
		mCatList.setOnItemClickListener(this);

		mItemList = (ListView) findViewById(R.id.my_item_list);
		mEmptyText = (TextView) findViewById(R.id.my_item_empty);
		// The empty view shows whenever the current category has no rows; showCategory swaps its
		// text for each category.
		mItemList.setEmptyView(mEmptyText);
		mItemList.setOnItemClickListener(this);
		mItemList.setOnItemLongClickListener(this);

		// Defaults to articles when the extra is missing.
		mSelectedTab = getIntent().getIntExtra(KEY_TAB_INDEX, TAB_ARTICLES);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current for a reused activity. If the new intent has no tab extra, the
		// tab already shown is kept, and onResume then redraws it.
		setIntent(intent);
		mSelectedTab = intent.getIntExtra(KEY_TAB_INDEX, mSelectedTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the lists change while other screens are open (downloads, deletions, re-run searches)
		showCategory(mSelectedTab);
	}

	/**
	 * Reloads the chosen category from the database and swaps in a new adapter, so every call
	 * builds fresh rows instead of patching old ones.
	 */
	private void showCategory(int tab) {
		mSelectedTab = tab;
		// Works because tab values equal category row positions, e.g. TAB_SEARCHES (2) checks the
		// third row.
		mCatList.setItemChecked(tab, true);
		// The data access layer is initialised before any query below runs.
		SpringerDALAdapter.init(this);
		switch (tab) {
		case TAB_VIDEOS:
			mVideos = SpringerDALAdapter.getDownloadedVideos();
			// Only names are shown, but index i in names is mVideos.get(i), which onItemClick
			// relies on.
			List<String> names = new ArrayList<String>();
			for (VideoInfo video : mVideos) {
				names.add(video.getVideoName());
			}
			mItemList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			mEmptyText.setText(R.string.my_items_no_videos);
			break;
		case TAB_SEARCHES:
			mSearchesAdapter = new SavedSearchesAdapter(SpringerDALAdapter.getSavedSearches(), this);
			mItemList.setAdapter(mSearchesAdapter);
			mEmptyText.setText(R.string.my_items_no_searches);
			break;
		// TAB_ARTICLES, and any other value, lands here.
		default:
			mArticles = SpringerDALAdapter.getDownloadedArticles();
			mArticleAdapter = new SearchListAdapter(mArticles, this);
			mItemList.setAdapter(mArticleAdapter);
			mEmptyText.setText(R.string.my_items_no_articles);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A category row position is itself a tab value, so it goes straight to showCategory.
		if (parent == mCatList) {
			showCategory(position);
		} else if (mSelectedTab == TAB_VIDEOS) {
			playVideo(mVideos.get(position));
		} else if (mSelectedTab == TAB_SEARCHES) {
			// Saved search clicks are handled by their adapter. Article rows get no action from
			// this method.
			mSearchesAdapter.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only article rows can be deleted. Returning true marks the long press as handled; false
		// leaves it to the system.
		if (parent == mItemList && mSelectedTab == TAB_ARTICLES) {
			deleteArticle(position);
			return true;
		}
		return false;
	}

	/**
	 * Deletes a downloaded article: its file, its row, its download count entry, and tells the
	 * other screens.
	 */
	private void deleteArticle(int position) {
		// Removing first yields the DOI that every later step needs. The file, the database row
		// and the preference entry are then removed, and the other screens are told in turn.
		String doi = mArticles.remove(position).getDoi();
		FileUtils.getEncryPdfFileFromSdcard(doi).delete();
		SpringerDALAdapter.deleteArticle(doi);
		UtilsFunctions.removeDownloadFromPreference(this, doi);
		Intent intent = new Intent(ACTION_PDF_DELETE);
		intent.putExtra("doi", doi);
		// Sent on the local broadcast manager with the DOI as extra "doi".
		mManager.sendBroadcast(intent);
		mArticleAdapter.notifyDataSetChanged();
	}

	private void playVideo(VideoInfo video) {
		try {
			UtilsFunctions.playLocalVideo(this, video);
		} catch (ActivityNotFoundException e) {
			UtilsFunctions.openAndroidMarket(this, getString(R.string.txt_no_video_player_title),
					getString(R.string.txt_no_video_player_message), getString(R.string.txt_search_market),
					MARKET_VIDEO_PLAYER_QUERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
