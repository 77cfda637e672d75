/*
 * Lists saved searches with name, result count and date, and turns a tapped entry into a search
 * launch. The click handler pulls the search term out of the stored query string, packs it with
 * the current journal id into a parcelable bean, and starts the search results screen with it. The
 * adapter holds the caller's list itself, so added or replaced entries appear only after the owner
 * refreshes the list view.
 */
package springer.journal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;
import com.brironix.ui.SearchResultActivity;

import java.util.List;
import java.util.StringTokenizer;

import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.SaveSearchMetabean;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;

public class SavedSearchesAdapter extends BaseAdapter {

	private List<SaveSearchMetabean> mSearchesList = null;
	private Activity mContext = null;
	private LayoutInflater mInflater = null;
	public static int currentIndex = 0;

	public SavedSearchesAdapter(List<SaveSearchMetabean> mSavedItemList,
			Activity context) {
		this.mSearchesList = mSavedItemList;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mSearchesList.size();
	}

	@Override
	public SaveSearchMetabean getItem(int position) {
		return mSearchesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the same list passed into the constructor; nothing here notifies the view of the
	 * change.
	 */
	public void addSaveSearchMetabeanInList(SaveSearchMetabean bean) {
		this.mSearchesList.add(bean);
	}

	public void setSearchesList(List<SaveSearchMetabean> beans) {
		this.mSearchesList = beans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SaveSearchMetabean bean = mSearchesList.get(position);
		// No holder is used, so the three text views are looked up on every bind.
		if (convertView == null)
			convertView = mInflater.inflate(
					R.layout.adapter_saved_item_layout, parent, false);

		TextView txtName = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtResultCount = (TextView) convertView
				.findViewById(R.id.txtResults);

		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);

		txtName.setText(bean.getSavedSearchName());
		txtResultCount.setText(bean.getResultCount() + " Results");
		txtDate.setText(bean.getDate());

		return convertView;

	}

	/**
	 * Matches the item-click listener signature, so the owning screen must forward clicks here.
	 * The context must be a BaseActivity because of the cast below.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SaveSearchMetabean metadataBean = mSearchesList.get(position);
		MetaDataUrlCreatorBean bean = new MetaDataUrlCreatorBean();

		JournalMatadataBean matadataBean = ((BaseActivity) mContext)
				.getCurrentJournal();

		if (matadataBean != null) {
			bean.setJournalId(matadataBean.getJournalID());
		}

		// The search term is the fourth '='-separated token of the stored query
		StringTokenizer stringTokenizer = new StringTokenizer(
				metadataBean.getSearchQuery(), "=");
		String requiredData = null;
		String data;
		int count = 1;
		// Keeps only the fourth token: for a query like a=1&b=2&q=term&x=y the tokens are a, 1&b,
		// 2&q, term&x and y, so requiredData becomes term&x. Empty tokens from doubled separators
		// are skipped, which shifts the count.
		while (stringTokenizer.hasMoreTokens()) {
			data = stringTokenizer.nextToken();

			if (count == 4) {
				requiredData = data;
			}

			count++;
		}

		if (requiredData != null) {

			StringTokenizer stringTokenizer2 = new StringTokenizer(
					requiredData, "&");

			// The text before the first '&' is the term, so term&x yields term.
			String resultTerm = stringTokenizer2.nextToken();
			System.out.println("string to::::::::::" + resultTerm);

			bean.setQ(resultTerm);
			Bundle bundle = new Bundle();

			bundle.putParcelable("search_info", bean);

			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra("bundle", bundle);
			// The position is sent one-based.
			intent.putExtra("resultCounrPos", position + 1);
			intent.putExtra("search_type", "advance_non_basic_search");

			mContext.startActivity(intent);
		} else {
			// With fewer than four tokens the whole stored query is sent as the term.
			System.out.println("Required data not present.........");
			bean.setQ(metadataBean.getSearchQuery());
			Bundle bundle = new Bundle();

			bundle.putParcelable("search_info", bean);

			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra("bundle", bundle);
			intent.putExtra("resultCounrPos", position + 1);
			intent.putExtra("search_type", "advance_non_basic_search");

			mContext.startActivity(intent);

		}

	}

}
