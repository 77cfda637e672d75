/*
 * Runs article searches and shows their results in a paged list. The query lives in
 * mDataUrlCreatorBean; getRequestBean rewrites its query-field map for each SearchAsyncTask, and
 * mAsyncListener feeds the results either to setArticleList for a fresh search or to
 * updateListOnLoadMore for the next page. A fresh search starts from the launching intent,
 * onNewIntentUpdate, the keyword box or a sort change, each with an empty list and the load-more
 * flag off. When the query has an author name, a second task searches a "last, initial" form of it
 * and reports its count above the list. Download broadcasts update per-article status, and the
 * list, selection and total survive recreation through onSaveInstanceState.
 */
package com.brironix.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brironix.ncc.R;
import com.brironix.ui.phone.ArticalDetailActivity;
import com.brironix.ui.tablet.AdvanceSearchActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import springer.journal.adapter.SearchListAdapter;
import springer.journal.async.AsyncListener;
import springer.journal.async.SearchAsyncTask;
import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.ErrorInfoBean;
import springer.journal.beans.SaveSearchMetabean;
import springer.journal.beans.SearchResultMetaBean;
import springer.journal.db.SpringerDALAdapter;
import springer.journal.parsers.Parser;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;
import springer.journal.utils.ActionConstants;
import springer.journal.utils.UIUtils;
import springer.journal.utils.UtilsFunctions;
import springer.journal.view.LoadMoreListView;
import springer.journal.view.SearchEditText;
import springer.journal.view.TypeFaceButton;

/**
 * Shows the list of search results. On dual pane layouts the selected article
 * is shown next to the list in an {@link ArticalDetailFragment}, otherwise an
 * {@link ArticalDetailActivity} is started.
 */
public class SearchResultListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		 View.OnClickListener, AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener , ActionConstants, ListDialogFragment.PopupItemClickListener{

	protected static final String TAG = "SearchResultActivity";
	
	/**
	 * Backing list shared with SearchListAdapter. setArticleList and updateListOnLoadMore append
	 * to it, so fresh searches clear it first. onSaveInstanceState casts it to ArrayList, which
	 * holds because onCreate creates it as one.
	 */
	private List<ArticleMetadataBean> mArticleList = null;
	
	private Spinner mSpnSortBy = null;
	private LoadMoreListView mListView = null;
	private TextView mTxtTotalResult = null;
	private TextView mTxtResultString = null;
	private TextView mTxtResultForString = null;
	private TextView mTxtKeywordString = null;
	private TextView mTxtNoResult = null;
	private TextView mTxtSuggestedAuthorResult = null;
	private View mSearchLayout = null;
	private ViewGroup mSpinnerLayout = null;
	private ViewGroup mResultStringView = null;
	
	private SearchEditText mEditSearch = null;
	private TypeFaceButton mBtnDone = null;
	private TypeFaceButton mBtnAdvance = null;
	private ImageButton mBtnSaveSearchOption = null;
	private ImageButton mBtnArticleNext = null;
	private ImageButton mBtnArticlePrevious = null;
	
	private SearchListAdapter mSearchListAdapter = null;
	
	/**
	 * Current query. Its query-field map keeps values as typed, and getRequestBean builds what is
	 * sent. onLoadMore and onItemSelected change it in place, while performSearch and
	 * onNewIntentUpdate replace it.
	 */
	private MetaDataUrlCreatorBean mDataUrlCreatorBean = null;
	/**
	 * Query for the author suggestion search, set in hitForAuthorSuggestion.
	 */
	private MetaDataUrlCreatorBean mSuggestDataUrlCreatorBean = null;

	/**
	 * Main search task, kept so that a newer search or onDestroy can cancel it while it is pending
	 * or running.
	 */
	private SearchAsyncTask mSearchAsyncTask = null;
	private SearchAsyncTask mOtherAuthorSuggestionAsync = null;
	/**
	 * True while the list shows nothing. onPreExecute shows the progress dialog only then, so
	 * load-more pages run without it.
	 */
	private boolean mIsListBlank = true;
	/**
	 * False until the spinner's first onItemSelected call, which only sets it. Later calls re-run
	 * the search with the chosen sort.
	 */
	private boolean mIsFirstSortBy = false;
	/**
	 * Routes the next result: true appends a page through updateListOnLoadMore, and false replaces
	 * the list through setArticleList.
	 */
	private boolean mIsLoadMoreSearch = false;
	/**
	 * Position passed to the database count update in createSearchResultString. It is read from
	 * the "resultCounrPos" extra and reset to 0 by performSearch.
	 */
	private int resultCountPos = 0;
	
	private int mTotalResults = 0;
	/**
	 * Index of the article shown in the detail pane. The next and previous buttons move it, and it
	 * is saved as "selected_Index".
	 */
	private int mCurrentArticalIndex = 0;
	
	private String mSearchString = null;
	private String mSearchType = null;
	private String mSuggestedAuthorName = null;
	
	private Bundle mIntentExtras = null;
	
	
	/**
	 * Creates a new instance of this fragment.
	 */
	public static SearchResultListFragment init() {
		return new SearchResultListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Not retained, so the fragment is rebuilt after a configuration change and gets its list
		// back from the "data" entry written in onSaveInstanceState.
		setRetainInstance(false);
		
		if (mArticleList == null) {
			mArticleList = new ArrayList<ArticleMetadataBean>();
		}
		// Extras are read once here. onActivityCreated expects a "bundle" extra holding
		// "search_info" and reads it without a null check.
		Intent intent = mActivityInstance.getIntent();
		mIntentExtras = intent.getExtras();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		mSpnSortBy = (Spinner) view.findViewById(R.id.spinner1);
		mListView = (LoadMoreListView)view.findViewById(android.R.id.list);
		mTxtResultString = (TextView) view.findViewById(R.id.results_for);
		mTxtResultForString = (TextView) view.findViewById(R.id.for_string);
		mTxtTotalResult = (TextView) view.findViewById(R.id.totalResults);
		mTxtKeywordString = (TextView) view.findViewById(R.id.search_keyword);
		mTxtNoResult = (TextView) view.findViewById(android.R.id.empty);
		mTxtSuggestedAuthorResult = (TextView) view.findViewById(R.id.suggested_author_result);
		mSearchLayout = mActivityInstance.findViewById(R.id.top_search_box);
		mBtnDone = (TypeFaceButton) mActivityInstance.findViewById(R.id.btnDone);
		mBtnAdvance = (TypeFaceButton) mActivityInstance.findViewById(R.id.btnAdvSearch);
		mEditSearch = (SearchEditText) mActivityInstance.findViewById(R.id.search_edit_text_cont);
		mSpinnerLayout = (ViewGroup) view.findViewById(R.id.spinner_layout);
		mResultStringView = (ViewGroup) view.findViewById(R.id.search_result_count_layout);
		mBtnSaveSearchOption = (ImageButton) view.findViewById(R.id.btnSavedSearch);
		
		mBtnSaveSearchOption.setOnClickListener(this);
		mEditSearch.setOnEditorActionListener(this);

		// The next and previous buttons are wired only when the activity layout has the detail
		// container.
		if (isDualPane()) {
			initArticalDetailViews();
		}

		// Spinner positions map to queries in onItemSelected: 0 adds sort=date to the query map,
		// and 1 removes it.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivityInstance, R.layout.adapter_sort_by_spinner_layout, android.R.id.text1,mActivityInstance.getResources().getStringArray(R.array.sort_by));
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnSortBy.setAdapter(arrayAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setItemsCanFocus(true);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		
		mSpnSortBy.setOnItemSelectedListener(this);
		// Stays disabled until setArticleList receives a non-empty result.
		mSpnSortBy.setEnabled(false);
		final Bundle bundle = mIntentExtras.getBundle("bundle");
		mSearchType = mIntentExtras.getString("search_type");
		resultCountPos = mIntentExtras.getInt("resultCounrPos");
		mDataUrlCreatorBean = bundle.getParcelable("search_info");
		
		// When the map is null, no sort entry is added and setqConstants gets null back.
		Map<String,String> qAttributes = mDataUrlCreatorBean.getqConstants();
		if(qAttributes != null)
		qAttributes.put("sort", "date");
		mDataUrlCreatorBean.setqConstants(qAttributes);
		
		mSearchString = mActivityInstance.getIntent().getStringExtra("search_keyword");
		if(mSearchType != null && mSearchType.equals("basic_search")){
			mSearchLayout.setVisibility(View.VISIBLE);
			mEditSearch.setText((mSearchString == null ? "" : mSearchString));
			mEditSearch.setSelection(mEditSearch.getText().length());
			mBtnDone.setOnClickListener(this);
			mBtnAdvance.setOnClickListener(this);
		}
		
		// A show-more launch hides the sort spinner and the count row. Otherwise the spinner
		// starts at 1 when isSortByDate is set, else at 0, and mIsFirstSortBy absorbs the first
		// onItemSelected call.
		final boolean isShowMore = bundle.getBoolean("isShowMore", false);
		if(isShowMore){
			mSpinnerLayout.setVisibility(View.GONE);
			mResultStringView.setVisibility(View.GONE);
		}else{
		final boolean isSortByDate = bundle.getBoolean("isSortByDate", false);
		if (isSortByDate) {
			mSpnSortBy.setSelection(1);
		} else {
			mSpnSortBy.setSelection(0);
		}
		}
		// Results handed over in the intent are shown without a request, and selected_index
		// defaults to 0.
		final SearchResultMetaBean searchResultMetaBean = mIntentExtras.getParcelable("search_result");
		List<ArticleMetadataBean> list = null;
		int selectedIndex = -1;
		if( searchResultMetaBean != null )
		{
			list = searchResultMetaBean.getArticleMetaBeanList();
			selectedIndex = mActivityInstance.getIntent().getIntExtra("selected_index", 0);
			mTotalResults = searchResultMetaBean.getTotalResult();
		}
		
		// Saved state wins over the intent, so after recreation the list comes from "data",
		// including pages loaded after the first.
		if(savedInstanceState != null && savedInstanceState.getParcelableArrayList("data") != null )
		{
			list = savedInstanceState.getParcelableArrayList("data");
			selectedIndex = savedInstanceState.getInt("selected_Index", 0);
			mTotalResults = savedInstanceState.getInt("total_result");
		}
		
		// With results present, the suggestion text passed by the launching screen is restored.
		// With none, a search starts, and mIsListBlank makes it show the progress dialog.
		if (list != null && list.size() > 0) {
			mBtnSaveSearchOption.setEnabled(true);
			
			setArticleList(list,selectedIndex);
			mListView.setSelection(selectedIndex);
			final String suggestedAuthorResult = mIntentExtras.getString("suggested_author_result");
			
			if(suggestedAuthorResult != null && suggestedAuthorResult.length() > 0)
			{
				mTxtSuggestedAuthorResult.setVisibility(View.VISIBLE);
				mTxtSuggestedAuthorResult.setText(suggestedAuthorResult);
			}
		} else {
			mIsListBlank = true;
			mIsLoadMoreSearch = false;
			mBtnSaveSearchOption.setEnabled(false);
			startSearchAsyncSearch();
		}
		
		//Register Downloader broadcast receiver.
		registerReceivers();
		
	}
	
	/**
	 * One receiver is registered for three actions, and onDestroy removes it with a single
	 * unregisterReceiver call on mManager.
	 */
	private void registerReceivers(){
		//registered intent filter.
		IntentFilter filterComp = new IntentFilter(ACTION_DOWNLOAD_COMPLETE);
		mManager.registerReceiver(reciever, filterComp);
		
		IntentFilter filterInit = new IntentFilter(ACTION_DOWNLOAD_START);
		mManager.registerReceiver(reciever, filterInit);
		
		IntentFilter filterDel = new IntentFilter(ACTION_PDF_DELETE);
		mManager.registerReceiver(reciever, filterDel);
	}
	
	/**
	 * Fills the header for the current search type and stores mTotalResults through
	 * updateSearchResultCountIntoDB at resultCountPos, which happens for empty results too.
	 * Example: a basic search for cancer with 42 hits shows 42 and 'cancer'. The advanced keyword
	 * type re-reads the keyword from the intent and hides the save button. The non-basic advanced
	 * type shows only the count, and only when it is non-zero. A null or unknown type leaves the
	 * header as it is.
	 */
	private void createSearchResultString(boolean isNewSearch){
		final Intent intent = mActivityInstance.getIntent();
		if(mSearchType != null){
			mBtnSaveSearchOption.setVisibility(View.VISIBLE);
			if(mSearchType.equals("basic_search")){
				showResultFoundStringForKeyword("\'" + mSearchString + "\'", mTotalResults);
			}else if(mSearchType.equals("advance_basic_search")){
				if(intent.getStringExtra("search_keyword") != null){
					mSearchString = intent.getStringExtra("search_keyword");
					
				}
				showResultFoundStringForKeyword("\'" + mSearchString + "\'", mTotalResults);
				mBtnSaveSearchOption.setVisibility(View.GONE);
			}else if( mSearchType.equals("advance_non_basic_search") && mTotalResults != 0){
				mTxtTotalResult.setVisibility(View.VISIBLE);
				mTxtTotalResult.setText(Integer.toString(mTotalResults));
				mTxtResultString.setVisibility(View.VISIBLE);
				mTxtResultForString.setVisibility(View.GONE);
				mTxtKeywordString.setVisibility(View.GONE);
			}
		}
		
		SpringerDALAdapter.updateSearchResultCountIntoDB(mTotalResults, resultCountPos);
		
		System.out.println("save result count :::::::"+mTotalResults);
	}
	
	/**
	 * Shows the count, both label views and the keyword. The caller supplies the surrounding
	 * quotes.
	 */
	private void showResultFoundStringForKeyword(String keyword, int totalResult){
		mTxtTotalResult.setVisibility(View.VISIBLE);
		mTxtTotalResult.setText(Integer.toString(totalResult));
		mTxtResultString.setVisibility(View.VISIBLE);
		mTxtResultForString.setVisibility(View.VISIBLE);
		mTxtKeywordString.setVisibility(View.VISIBLE);
		mTxtKeywordString.setText(keyword);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result, container, false);
		
		return view;
	}
	
	/**
	 * Dual pane means the hosting activity's layout contains the detail container. The lookup runs
	 * again on each call.
	 */
	private boolean isDualPane() {
		return mActivityInstance.findViewById(R.id.artical_detail_view) != null;
	}
	
	/**
	 * Both buttons change mCurrentArticalIndex first, then let showArticalDetail enable each
	 * button by the new index. Previous is disabled at 0 and next at the last index, which keeps
	 * the index inside the list.
	 */
	private void initArticalDetailViews() {
		mBtnArticleNext = (ImageButton) mActivityInstance.findViewById(R.id.btn_article_next);
		mBtnArticlePrevious = (ImageButton) mActivityInstance.findViewById(R.id.btn_article_previous);
		
		mBtnArticleNext.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// When UIUtils.isHoneycombLargeTablet is true, the existing detail fragment is
				// refreshed in place. Otherwise the (int, boolean) overload only updates the index
				// and buttons, because it replaces the fragment under that same check alone.
				mCurrentArticalIndex++;
				if(UIUtils.isHoneycombLargeTablet(mActivityInstance))
					showArticalDetail(false,mCurrentArticalIndex);
				else
				showArticalDetail(mCurrentArticalIndex, true);
				mListView.smoothScrollToPosition(mCurrentArticalIndex);
				mListView.setItemChecked(mCurrentArticalIndex, true);
				// At the last row an extra scroll is made; where UIUtils.isHoneycomb is true, it
				// places the row 10 pixels below the top.
				if(mCurrentArticalIndex == mArticleList.size() - 1) {
					if(UIUtils.isHoneycomb())
						mListView.smoothScrollToPositionFromTop(mCurrentArticalIndex, 10);
					else
						mListView.smoothScrollToPosition(mCurrentArticalIndex);
				}
				
			}
		});
		
		mBtnArticlePrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the next button; the disabled state at index 0 keeps this from going
				// below zero.
				mCurrentArticalIndex--;
				if(UIUtils.isHoneycombLargeTablet(mActivityInstance))
					showArticalDetail(false, mCurrentArticalIndex);
				else
				showArticalDetail(mCurrentArticalIndex,false);
				mListView.smoothScrollToPosition(mCurrentArticalIndex);
				mListView.setItemChecked(mCurrentArticalIndex, true);
			}
		});
	}
	
	
	/**
	 * method to replace fragment detail view.
	 */
	@SuppressLint("NewApi")
	private void showArticalDetail(int selectedIndex, boolean directionForward) {
		
		// Expects 0 <= selectedIndex < list size, since get throws otherwise. Example with 10
		// articles: index 9 disables next, and index 0 disables previous.
		mCurrentArticalIndex = selectedIndex;
		
		mBtnArticlePrevious.setEnabled(mCurrentArticalIndex != 0);
		mBtnArticleNext.setEnabled(mCurrentArticalIndex != (mArticleList.size() - 1));
		ArticleMetadataBean articleMetadataBean = mArticleList.get(selectedIndex);

		// Replaces the pane with a new fragment tagged "article_detail", the tag the other
		// overload looks up. Forward slides in from the right with app animations, and backward
		// uses the platform slide-in-left and slide-out-right. commitAllowingStateLoss lets the
		// commit proceed even after the activity state has been saved.
		if(UIUtils.isHoneycombLargeTablet(mActivityInstance)) {
			final FragmentManager fragmentManager = mActivityInstance.getSupportFragmentManager();
			ArticalDetailFragment articalDetailFragment = ArticalDetailFragment.init(articleMetadataBean);
		
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(
				directionForward ? R.anim.slide_in_right : android.R.anim.slide_in_left,
				directionForward ? R.anim.slide_out_left : android.R.anim.slide_out_right);
				
				transaction.replace(R.id.artical_detail_view,articalDetailFragment, "article_detail").commitAllowingStateLoss();
		}
	}
	
	/**
	 * With replace false and a fragment found by tag, refreshArticle updates it in place.
	 * Otherwise a new fragment is committed without animation. setArticleList and list clicks pass
	 * true, and the next and previous buttons pass false.
	 */
	private void showArticalDetail(boolean replace,int selectedIndex){
		
		mCurrentArticalIndex = selectedIndex;
		mBtnArticlePrevious.setEnabled(mCurrentArticalIndex != 0);
		mBtnArticleNext.setEnabled(mCurrentArticalIndex != (mArticleList.size() - 1));
		final ArticleMetadataBean articleMetadataBean = mArticleList.get(selectedIndex);
		
		if(UIUtils.isHoneycombLargeTablet(mActivityInstance)) {
			ArticalDetailFragment articalDetailFragment = null;
			final FragmentManager fragmentManager = mActivityInstance.getSupportFragmentManager();
			articalDetailFragment = (ArticalDetailFragment)fragmentManager.findFragmentByTag("article_detail");
			
			if(articalDetailFragment != null && !replace)
			{
				articalDetailFragment.refreshArticle(articleMetadataBean);
			}
			else
			{
				articalDetailFragment = ArticalDetailFragment.init(articleMetadataBean);
				fragmentManager.beginTransaction().replace(R.id.artical_detail_view,articalDetailFragment, "article_detail").commitAllowingStateLoss();
			}
		}
	}

	/**
	 * fragment specific callback method which is called whether user pass new search string or advance search string.
	 * @param intent
	 */
	public void onNewIntentUpdate(Intent intent){
		
		// Type and count position are read again for each intent, and a missing "resultCounrPos"
		// becomes 0. The spinner and count rows are shown again in case a show-more launch hid
		// them.
		mSearchType = intent.getStringExtra("search_type");
		resultCountPos = intent.getIntExtra("resultCounrPos", 0);
		mSpinnerLayout.setVisibility(View.VISIBLE);
		mResultStringView.setVisibility(View.VISIBLE);
		
		if(intent.getStringExtra("search_keyword") != null){
			mSearchString = intent.getStringExtra("search_keyword");
			mEditSearch.setText(mSearchString);
		}
		// With results in the intent, the list is replaced by them and no request runs. The intent
		// must still carry "bundle" with "search_info".
		final SearchResultMetaBean searchResultMetaBean = intent.getParcelableExtra("search_result");
		
		if (searchResultMetaBean != null) {
			mArticleList.clear();
			
			final List<ArticleMetadataBean> list = searchResultMetaBean.getArticleMetaBeanList();
			mTotalResults = searchResultMetaBean.getTotalResult();
			mDataUrlCreatorBean = intent.getBundleExtra("bundle").getParcelable("search_info");
			int selectedIndex = intent.getIntExtra("selected_index", 0);
			setArticleList(list,selectedIndex);
		
		}else {
			// Without results, a quoted keyword query is built: smith becomes %22smith%22 under
			// the "empty" key, with sort=date, and the map must be non-null here. List and
			// controls are reset first, so the progress dialog shows and the next result replaces
			// the list.
			final Bundle bundle = intent.getBundleExtra("bundle");
			mDataUrlCreatorBean = bundle.getParcelable("search_info");
			mSearchString = intent.getStringExtra("search_keyword");
			final String searchString = "%22" + mSearchString + "%22";
			final Map<String, String> qAttributes = mDataUrlCreatorBean.getqConstants();
			qAttributes.put("sort", "date");
			qAttributes.put("empty", searchString);
			mDataUrlCreatorBean.setqConstants(qAttributes);
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchType = intent.getStringExtra("search_type");
			mIsLoadMoreSearch = false;
			mSpnSortBy.setEnabled(false);
			mBtnSaveSearchOption.setEnabled(false);
			showNoResultText(false);
			mIsListBlank = true;
			mArticleList.clear();
			if(isDualPane()) {
				mBtnArticlePrevious.setEnabled(false);
				mBtnArticleNext.setEnabled(false);
			}
			startSearchAsyncSearch();
			if(mSearchListAdapter != null)
				mSearchListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		
		// While the search box is visible, menu_search hides it and consumes the item. Otherwise
		// the case falls through to default and the base class handles it.
		switch (item.getItemId()) {
			case R.id.menu_search:{
				if(mSearchLayout.getVisibility() == View.VISIBLE){
					mSearchLayout.setVisibility(View.GONE);
					res = true;
					break;
				}
			}
			default: {
				res = super.onOptionsItemSelected(item);
			}
		}
		return res;
	}
	
	/**
	 * Starts the search task for the current query and, if an author name is
	 * part of the query, the author suggestion search.
	 */
	private void startSearchAsyncSearch() {		
		// enableLoading lets the list ask for pages again after an earlier empty page disabled it.
		// A pending or running main task is cancelled so that an older request does not keep
		// running beside the new one.
		mListView.enableLoading();
		if(mSearchAsyncTask != null)
		{
			final Status status = mSearchAsyncTask.getStatus();
			if( status.equals(Status.RUNNING) || status.equals(Status.PENDING) )
			{
					mSearchAsyncTask.cancel(true);
					mSearchAsyncTask = null;
			}
		}	
		Log.v(TAG, "Url hit on server " + mDataUrlCreatorBean.getFinalURL());		
		
		final Map<String, String> qAttributes = mDataUrlCreatorBean.getqConstants();
		
		mSearchAsyncTask = new SearchAsyncTask(mAsyncListener, Parser.ParserType.METADATA,mActivityInstance.getApplicationContext());
		mSearchAsyncTask.execute(getRequestBean());
		
		//set default value to author suggestion field.
		if (mTxtSuggestedAuthorResult != null) {
			// The suggestion line is cleared for each search and comes back only if the suggestion
			// task finds results.
			mTxtSuggestedAuthorResult.setText("");
			mTxtSuggestedAuthorResult.setVisibility(View.GONE);
		}
		
		//hit for author suggestion.
		if(qAttributes != null && qAttributes.size() > 0)
		{
			// The suggestion search runs only when the typed query has a non-empty name.
			String authorName = qAttributes.get("name");
			if (authorName != null && authorName.length() > 0) {
				hitForAuthorSuggestion();
			}
		}
	}
	
	
	/**
	 * The bean sent to the server: a copy whose "name" and "title" values are rewritten, so the
	 * query map keeps them as typed and each request rewrites them once. A re-run saved search
	 * (no map, only its stored Q) is sent as it is.
	 */
	private MetaDataUrlCreatorBean getRequestBean() {
		if (mDataUrlCreatorBean.getqConstants() == null) {
			return mDataUrlCreatorBean;
		}
		final MetaDataUrlCreatorBean bean = new MetaDataUrlCreatorBean(mDataUrlCreatorBean);
		final Map<String, String> qAttributes = bean.getqConstants();
		// Example: name John Smith is sent as name:John%20name:Smith, and title Deep Learning as
		// title:Deep%20title:Learning.
		String authorName = qAttributes.get("name");
		if (authorName != null && authorName.length() > 0) {
			authorName = getAuthorName(authorName);
			qAttributes.put("name", authorName);
		}
		
		String title = qAttributes.get("title");
		if (title != null && title.length() > 0) {
			title = getTitle(title);
			qAttributes.put("title", title);
		}
		return bean;
	}
	
	/**
	 * It will create name search parameter for url.
	 * Details is as follows:
	 * 1. If string is blank, it is returned prefixed with "name:".
	 * 2. If string does not have blank space then directly add it in double inverted comma.
	 * 3. If string is already in inverted comma then remove those comma and, for two or three
	 * words, set it as "last,%20first" or "third,%20first%20second" in double inverted comma.
	 * 4. Otherwise two words "first second" are set as name:first%20name:second and
	 * three words "first second third" as name:first%20name:third%20name:second.
	 * 	  
	 * @param name
	 * @return
	 */
	private String getAuthorName(String name){
		// Traced: Smith gives name:%22Smith%22; John Smith gives name:John%20name:Smith; "John
		// Smith" in quotes gives name:%22Smith,%20John%22; John Paul Smith gives
		// name:John%20name:Smith%20name:Paul. Four or more words keep the default: name: followed
		// by the raw string, spaces included.
		String returnString = "name:" + name;
		
		if (name == null || name.equals("")) {
			return returnString;
		}

		// trim is used only for the space test. The untrimmed value goes into the result.
		if (!name.trim().contains(" ")) {
			returnString = "name:%22" + name + "%22";
		} else if (name.startsWith("\"") && name.endsWith("\"")) {
			// A quoted value that splits into anything other than two or three words also keeps
			// the default.
			String[] splitedName = name.replace("\"", "").split(" ");
			if (splitedName.length == 2) {
				returnString = "name:%22" + splitedName[1]+ ",%20" + splitedName[0] + "%22";
			} else if (splitedName.length == 3) {
				returnString = "name:%22" + splitedName[2] + ",%20" + splitedName[0]+ "%20" + splitedName[1] + "%22";
			}
		} else {
			String[] splitedName = name.split(" ");
			if (splitedName.length == 2) {
				returnString = "name:" + splitedName[0] + "%20name:" + splitedName[1];
			} else if (splitedName.length == 3) {
				returnString = "name:" + splitedName[0] + "%20name:"+ splitedName[2] + "%20name:" + splitedName[1];
			}
		}

		return returnString;
	}
	
	/**
	 * It will create title search parameter for url.
	 * Details is as follows:
	 * 1. If string does not have blank space then directly add it in double inverted comma.
	 * 2. If string is already in inverted comma then remove those comma and check for blank space.
	 * 3. If string has two words "first second" then set it in url as title:first%20title:second.
	 * 
	 * @param title
	 * @return
	 */
	private String getTitle(String title){
		// Traced: Cancer gives title:%22Cancer%22; Deep Learning gives
		// title:Deep%20title:Learning; "Deep Learning" in quotes gives
		// title:%22Deep%20Learning%22. Three or more words, quoted or not, keep the default:
		// title: followed by the raw string.
		String returnString = "title:" + title;
		
		if (title == null || title.equals("")) {
			return returnString;
		}

		if (!title.trim().contains(" ")) {
			returnString = "title:%22" + title + "%22";
		} else if (title.startsWith("\"") && title.endsWith("\"")) {
			String[] splitedName = title.replace("\"", "").split(" ");
			if (splitedName.length == 2) {
				returnString = "title:%22" + splitedName[0]+ "%20" + splitedName[1] + "%22";
			} 
		} else {
			String[] splitedName = title.split(" ");
			if (splitedName.length == 2) {
				returnString = "title:" + splitedName[0] + "%20title:" + splitedName[1];
			} 
		}

		return returnString;
	}
	
	/**
	 * It will perform Author Suggestion. If Author Name is available in search then get author 
	 * name and fists character then perform search.
	 */
	private void hitForAuthorSuggestion(){
		// The request copy is used so the suggestion query does not change the main query. The
		// name read here is the one typed.
		mSuggestDataUrlCreatorBean = getRequestBean();
		// Reset first, so that the suggestion listener shows nothing when no suggested name can be
		// built.
		mSuggestedAuthorName = null;
		final Map<String, String> qAttributes = mSuggestDataUrlCreatorBean.getqConstants();
		if(qAttributes != null && qAttributes.size() > 0)
		{
			// The typed name is split on spaces and only the first two words are used. John Smith
			// gives Smith,%20J, and John Paul Smith gives Paul,%20J. A one-word name gives no
			// suggestion.
			final String authorName = mDataUrlCreatorBean.getqConstants().get("name");
			if (authorName != null && authorName.length() > 0) {
				final String[] split = authorName.split(" ");
				if (split.length > 1) {
					final String firstName = split[0];
					final String lastName = split[1];
					
					mSuggestedAuthorName = lastName + ",%20" + firstName.charAt(0);
				}
			}
		}
		
		if(mSuggestedAuthorName != null && mSuggestedAuthorName.length() > 0)
		{
			Log.i(TAG, "Suggested Author Name : "+ mSuggestedAuthorName);
			// The suggested name overwrites the rewritten name in mSuggestDataUrlCreatorBean's
			// map. Any pending or running suggestion task is cancelled before the new one starts.
			qAttributes.put("name", mSuggestedAuthorName);
			mSuggestDataUrlCreatorBean.setqConstants(qAttributes);
			
			if(mOtherAuthorSuggestionAsync != null)
			{
				final Status status = mOtherAuthorSuggestionAsync.getStatus();
				if( status.equals(Status.RUNNING) || status.equals(Status.PENDING) )
				{
					mOtherAuthorSuggestionAsync.cancel(true);
					mOtherAuthorSuggestionAsync = null;
				}
			}	
				
			mOtherAuthorSuggestionAsync = new SearchAsyncTask(mOtherAuthorAsyncListener, Parser.ParserType.METADATA,mActivityInstance.getApplicationContext());
			mOtherAuthorSuggestionAsync.execute(mSuggestDataUrlCreatorBean);
		}
	}
	
	/**
	 * Appends the results of a load more search to the current list.
	 * @param data
	 */
	private void updateListOnLoadMore(List<ArticleMetadataBean> data) {
		// An empty page changes nothing here, because mAsyncListener has already disabled further
		// loading. The adapter is created only if none exists; otherwise the shared list has grown
		// and notifyDataSetChanged redraws it. The next button is enabled because the current
		// article is no longer the last.
		if (data.size() != 0) {
				mArticleList.addAll(data);
			if (mSearchListAdapter == null) {
				mSearchListAdapter = new SearchListAdapter(mArticleList, mActivityInstance);
				mListView.setAdapter(mSearchListAdapter);
				mListView.setItemChecked(0, true);
			} else {
				mSearchListAdapter.notifyDataSetChanged();
			}
			if (isDualPane() && mBtnArticleNext != null){
				mBtnArticleNext.setEnabled(true);
			}
		}
	}
	
	/**
	 * set the list with the new list
	 * @param data
	 */
	private void setArticleList(List<ArticleMetadataBean> data, int selectionIndex) {	
		
		// Appends rather than replaces, so callers clear mArticleList before a fresh search. An
		// empty result disables sorting and saving and shows the empty text. Otherwise a new
		// adapter is set and selectionIndex is checked, and in dual pane the detail pane is
		// replaced for that index. The header and the stored count are updated in both cases.
		if (data.size() == 0) {
			mSpnSortBy.setEnabled(false);
			mBtnSaveSearchOption.setEnabled(false);
			showNoResultText(true);
			mIsListBlank = true;
		} else {
						
			mSpnSortBy.setEnabled(true);
			mBtnSaveSearchOption.setEnabled(true);
			showNoResultText(false);
			mArticleList.addAll(data);
			mSearchListAdapter = new SearchListAdapter(mArticleList, mActivityInstance);
			mListView.setAdapter(mSearchListAdapter);
			mListView.setItemChecked(selectionIndex, true);
			
			mIsListBlank = false;
			if(isDualPane())
			{
				showArticalDetail(true,selectionIndex);
			}
		}
		createSearchResultString(true);
	}
	
	private void showNoResultText(boolean visibility){
		mTxtNoResult.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * call back listener for handling the call backs from the  search async task.
	 */
	private AsyncListener mAsyncListener = new AsyncListener() {
		
		@Override
		public void onTaskComplete(Object object) {
			Log.v(TAG, "search task completed");
			hideProgressDialog();
			if (object != null) {
				final SearchResultMetaBean bean = (SearchResultMetaBean)object;
				
				final List<ArticleMetadataBean> l_ArticleList = bean.getArticleMetaBeanList();
				Log.v(TAG, "no of results " + l_ArticleList.size());
				// An empty page stops the list from asking for more; a null result does the same
				// below.
				if (l_ArticleList.size() == 0) {
					mListView.disableLoading();
				}
				// Only a fresh search updates mTotalResults, and it checks the first row.
				if(mIsLoadMoreSearch) {
					updateListOnLoadMore(l_ArticleList);
				} else {
					mTotalResults = bean.getTotalResult();
					setArticleList(l_ArticleList,0);
				}
			} else {
				mListView.disableLoading();
			}
			// Runs after every completion, null or not, so the list's loading state always ends.
			mListView.onLoadMoreComplete();
		}
		
		@Override
		public void onProgressUpdate() {
			Log.v(TAG, "progress update");
		}
		
		@Override
		public void onPreExecute() {
			Log.v(TAG, "pre execute called");
			// The progress dialog appears only for a blank list, so loading a further page does
			// not cover the screen.
			if(mIsListBlank)
			showProgressDialog();
		}
		
		@Override
		public void cancelled() {
			hideProgressDialog();
		}

		@Override
		public void error(ErrorInfoBean errorInfo) {
			showErrorDialog(errorInfo, true);
		}
	};
	
	/**
	 * call back method for handling the author suggestion listener.
	 */
	private AsyncListener mOtherAuthorAsyncListener = new AsyncListener() {

		@Override
		public void onTaskComplete(Object object) {
			Log.v(TAG, "search task completed");

			if (object != null) {
				final SearchResultMetaBean bean = (SearchResultMetaBean) object;
				Log.v(TAG, "no of results for suggested author name is : "
						+ bean.getTotalResult());

				// A count is shown only when a suggested name exists and the search found at least
				// one article. %20 is turned back into a space, so 7 hits for Smith,%20J read
				// "Found 7 results for Smith, J".
				if (mSuggestedAuthorName != null
						&& mSuggestedAuthorName.length() > 0 && bean != null && bean.getTotalResult() > 0) {
					mTxtSuggestedAuthorResult.setText("Found "
							+ bean.getTotalResult() + " results for "
							+ mSuggestedAuthorName.replace("%20", " "));
					mTxtSuggestedAuthorResult.setVisibility(View.VISIBLE);
				} else {
					mTxtSuggestedAuthorResult.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void onProgressUpdate() {
			Log.v(TAG, "progress update");
		}

		@Override
		public void onPreExecute() {
			Log.v(TAG, "pre execute called");
		}
		// Cancellation and errors are ignored, so a failed suggestion leaves the line hidden, as
		// startSearchAsyncSearch set it.
		@Override
		public void cancelled() {
		}
		@Override
		public void error(ErrorInfoBean errorInfo) {
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/*
		 * if async task is not null, we need stop the task 
		 */
		if(mSearchAsyncTask != null)
		{	
			// Each task is cancelled only while it is pending or running; a finished task needs
			// nothing.
			final Status status = mSearchAsyncTask.getStatus();
			if( status.equals(Status.RUNNING) || status.equals(Status.PENDING) )
			{
					mSearchAsyncTask.cancel(true);
					mSearchAsyncTask = null;
			}	
		}

		if(mOtherAuthorSuggestionAsync != null)
		{	
			final Status status = mOtherAuthorSuggestionAsync.getStatus();
			if( status.equals(Status.RUNNING) || status.equals(Status.PENDING) )
			{
					mOtherAuthorSuggestionAsync.cancel(true);
					mOtherAuthorSuggestionAsync = null;
			}	
		}
		// Pairs with registerReceivers in onActivityCreated.
		mManager.unregisterReceiver(reciever);
	}
	
	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			Log.v(TAG, "loading more results");
			// Requests the page after the loaded rows: with 20 articles loaded, setS gets "21" and
			// setP gets "10". These calls change mDataUrlCreatorBean itself, so the values stay
			// until onItemSelected resets setS to "1" or the bean is replaced.
			int s = mArticleList.size()+1;
			
			mDataUrlCreatorBean.setS(String.valueOf(s));
			mDataUrlCreatorBean.setP("10");
			mIsLoadMoreSearch = true;
			startSearchAsyncSearch();
		}
	};
	
	/**
	 * broadcast for handling the download complete, start and delete events, and notifying the list adapter for updating the views.
	 */
	private BroadcastReceiver reciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Status is stored per DOI through the static setDoiMapping, and the adapter is then
			// refreshed so that rows redraw. Start marks DOWNLOADING and delete marks DOWNLOAD.
			// Complete marks VIEW_ARTICLE on success and DOWNLOAD otherwise, and a missing
			// isSuccess counts as failure.
			String doi = intent.getStringExtra("doi");

			String action = intent.getAction();

			if (action.equalsIgnoreCase(ACTION_DOWNLOAD_START)) {
				ArticleMetadataBean.setDoiMapping(doi,ArticleMetadataBean.ArticleStatus.DOWNLOADING);
			} else if (action.equalsIgnoreCase(ACTION_PDF_DELETE)) {
				ArticleMetadataBean.setDoiMapping(doi,ArticleMetadataBean.ArticleStatus.DOWNLOAD);
			} else if (action.equalsIgnoreCase(ACTION_DOWNLOAD_COMPLETE)) {
				boolean isSuccess = intent.getBooleanExtra("isSuccess",false);
				if (isSuccess) {
					ArticleMetadataBean.setDoiMapping(doi,ArticleMetadataBean.ArticleStatus.VIEW_ARTICLE);
				} else {
					ArticleMetadataBean.setDoiMapping(doi,ArticleMetadataBean.ArticleStatus.DOWNLOAD);
				}
			}
			if (mSearchListAdapter != null) {
				mSearchListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A position equal to the list size lies past the articles and is ignored. The whole list
		// and the total are wrapped so the next screen can page through all loaded results.
		if(position != mArticleList.size()){
			final SearchResultMetaBean mSearchResultMetaBean = new SearchResultMetaBean();
			mSearchResultMetaBean.setTotalResult(mTotalResults);
			mSearchResultMetaBean.setArticalMetaBeanList(mArticleList);
			if(UIUtils.isHoneycombLargeTablet(mActivityInstance)) {
				// From advanced search, the full search state, clicked index and current
				// suggestion text are sent under the extra keys that onActivityCreated and
				// onNewIntentUpdate read. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
				// instance forward instead of stacking a new one.
				if(mActivityInstance instanceof AdvanceSearchActivity) {
					Intent intent = new Intent(getActivity(),SearchResultActivity.class);
					intent.putExtra("search_result", mSearchResultMetaBean);
					intent.putExtra("search_type",mSearchType);
					intent.putExtra("search_keyword", mSearchString);
					Bundle bundle = new Bundle();
					bundle.putParcelable("search_info",mDataUrlCreatorBean);
					intent.putExtra("bundle", bundle);
					intent.putExtra("selected_index", position);
					intent.putExtra("suggested_author_result", mTxtSuggestedAuthorResult.getText().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mActivityInstance.startActivity(intent);
				}else {
					// Clicking the article already shown does nothing.
					if(mCurrentArticalIndex != position) {
						showArticalDetail(true, position);
					}
				}
			}else {
				
				// Other devices open the detail activity with only the list and the index.
				Intent intent = new Intent(getActivity(), ArticalDetailActivity.class);
				intent.putExtra("search_result", mSearchResultMetaBean);
				intent.putExtra("selected_index", position);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mActivityInstance.startActivity(intent);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		switch (viewId) {
			case R.id.btnDone: {
				performSearch();
			}
			break;
			
			case R.id.btnSavedSearch: {
				// The saved query is getQ of the rewritten request bean. The keyword is the header
				// text with its quotes, such as 'cancer', and the count is the current total. A
				// ParseException from the date helper is printed and the date stays unset.
				final SaveSearchMetabean parcelable = new SaveSearchMetabean();
				parcelable.setSearchQuery(getRequestBean().getQ());
				parcelable.setSearchKeyword(mTxtKeywordString.getText().toString());
				parcelable.setResultCount(mTotalResults);
				
				try {
					parcelable.setDate(UtilsFunctions
							.getSavedSearchDate(System.currentTimeMillis()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				final Bundle arguments = new Bundle();
				arguments.putParcelable("save_search_bean", parcelable);

				final FragmentManager manager = mActivityInstance.getSupportFragmentManager();
				// Any dialog already under this tag is removed first, so only one save dialog is
				// shown.
				SaveSearchFragment mSaveSearchFragment = (SaveSearchFragment) manager.findFragmentByTag("save_search_dialog");
				if (mSaveSearchFragment != null) {
					manager.beginTransaction().remove(mSaveSearchFragment).commit();
				}
				SaveSearchFragment.getInstance(arguments).show(manager, "save_search_dialog", true);
			}
			break;

			case R.id.btnAdvSearch: {
				sInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
				Intent advSearchIntent = new Intent(mActivityInstance, UIUtils.getAdvanceSearchActivityClass(mActivityInstance));
				advSearchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mActivityInstance.startActivity(advSearchIntent);
			}
			break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys are read back in onActivityCreated when the fragment is recreated.
		outState.putParcelableArrayList("data", (ArrayList<ArticleMetadataBean>) mArticleList);

		outState.putInt("selected_Index", mCurrentArticalIndex);
		outState.putInt("total_result", mTotalResults);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// The list is cleared and setS is reset to "1", so the new order starts from the first
		// page; mIsLoadMoreSearch false makes the result replace the list.
		if(mIsFirstSortBy){
			mArticleList.clear();
			if(mSearchListAdapter != null)
				mSearchListAdapter.notifyDataSetChanged();
			mIsListBlank = true;
			Map<String,String> qAttributes = mDataUrlCreatorBean.getqConstants();
			// Clearing Q makes the URL be rebuilt from the query map that was just changed. A
			// re-run saved search has no map, so the sort term of its stored Q is changed instead.
			if (qAttributes == null) {
				// Example: abc%20sort:date first becomes abc; position 0 then makes it
				// abc%20sort:date again, and position 1 leaves abc.
				final String q = mDataUrlCreatorBean.getQ().replaceAll("(%20)?sort:date", "");
				mDataUrlCreatorBean.setQ(position == 0 ? q + "%20sort:date" : q);
			} else {
				mDataUrlCreatorBean.setQ(null);
			}
			switch (position) {
			case 0:
				if (qAttributes != null) {
					qAttributes.put("sort", "date");
				}
				break;

			case 1:
				if (qAttributes != null) {
					qAttributes.remove("sort");
				}
				break;
	
			default:
				break;
			}

			mDataUrlCreatorBean.setS("1");
			mDataUrlCreatorBean.setqConstants(qAttributes);
			mIsLoadMoreSearch = false;
			startSearchAsyncSearch();
		}else{
			mIsFirstSortBy = true;
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Returning false leaves the editor action to its default handling after the search
		// starts.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			performSearch();
		}
		return false;
	}

	/**
	 * No popup item actions are handled.
	 */
	@Override
	public void onPopupListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
	}
	
	private void performSearch() {
		sInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
		final Map<String, String> qAttributes = new HashMap<String,String>();
		// A blank or all-space box does nothing. Example: heart attack becomes
		// %22heart%20attack%22 under the "empty" key, with sort=date, in a new bean that carries
		// the current journal's id when one is set.
		String searchString = mEditSearch.getText().toString().trim();
		mSearchString = searchString;
		if (searchString.length() > 0) {
			if(mActivityInstance instanceof SearchResultActivity)
				((SearchResultActivity)mActivityInstance).setActionOpen(true);
			
			Log.i(TAG,"Searching a string with double quotes.");
			searchString = searchString.replace(" ", "%20");				
			qAttributes.put("empty", "%22" + searchString + "%22");
			qAttributes.put("sort", "date");
			
			mDataUrlCreatorBean = new MetaDataUrlCreatorBean();
			
			if (sCurrentJournal != null) {
				mDataUrlCreatorBean.setJournalId(sCurrentJournal.getJournalID());
			}
			mDataUrlCreatorBean.setQ(null);
			mDataUrlCreatorBean.setqConstants(qAttributes);
			mArticleList.clear();
			if(mSearchListAdapter != null)
				mSearchListAdapter.notifyDataSetChanged();
			mIsListBlank = true;
			sInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
			// With the flag set before setSelection(0), any selection change this causes is
			// handled as a real sort change instead of the spinner's first callback.
			mIsFirstSortBy = true;
			mSpnSortBy.setSelection(0);
			mSearchType = "basic_search";
			mSpinnerLayout.setVisibility(View.VISIBLE);
			mResultStringView.setVisibility(View.VISIBLE);
			mIsLoadMoreSearch = false;
			mSpnSortBy.setEnabled(false);
			mBtnSaveSearchOption.setEnabled(false);
			showNoResultText(false);
			if(isDualPane()) {
				mBtnArticlePrevious.setEnabled(false);
				mBtnArticleNext.setEnabled(false);
			}
			// The new search is no saved search, and goes into the intent, where a recreated
			// fragment reads it.
			resultCountPos = 0;
			final Bundle bundle = new Bundle();
			bundle.putParcelable("search_info", mDataUrlCreatorBean);
			final Intent intent = mActivityInstance.getIntent();
			intent.putExtra("bundle", bundle).putExtra("search_type", mSearchType).putExtra("search_keyword", mSearchString);
			// Without search_result, a recreated fragment runs the search instead of showing old
			// results. Without resultCounrPos, its count position reads as 0.
			intent.removeExtra("search_result");
			intent.removeExtra("resultCounrPos");
			startSearchAsyncSearch();
		}
	}

}
