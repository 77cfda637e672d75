/*
 * Shows the current journal's volume and issue tree in an ExpandableListView. onCreate uses
 * content that BaseActivity already holds when there is some; otherwise it shows a spinner and
 * calls getJournalContent. The content then arrives through onReceiveJournalContent, which ignores
 * results for any other journal. onChildClick turns the tapped child into query attributes and a
 * title, then opens SearchResultActivity with them.
 */
package com.brironix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brironix.ncc.R;

import java.util.HashMap;
import java.util.Map;

import springer.journal.adapter.VolIssueAdapter;
import springer.journal.beans.IssueBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.TopicalCollectionBean;
import springer.journal.beans.VolumeBean;
import springer.journal.beans.VolumeContentBean;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;

/**
 * Volumes and issues of the current journal (plus online-first articles and topical
 * collections). The content comes from the intent or, when missing, from JournalContentService;
 * a tap on an entry lists its articles in SearchResultActivity.
 */
public class JournalContentActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

	private ExpandableListView mListView = null;
	private View mProgress = null;
	private VolIssueAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_content_layout);
		initCommonViews();

		TextView txtJournalTitle = (TextView) findViewById(R.id.txt_journal_title);
		mListView = (ExpandableListView) findViewById(R.id.volume_issue_list);
		mProgress = findViewById(R.id.content_progress);
		mListView.setOnChildClickListener(this);

		JournalMatadataBean journal = getCurrentJournal();
		if (journal != null) {
			txtJournalTitle.setText(journal.getJournalName());
		}

		// Held content is shown at once; with neither a journal nor content, nothing is loaded and
		// the list stays empty.
		VolumeContentBean contentBean = getVolumeContentForCurrentJournal();
		if (contentBean != null) {
			showContent(contentBean);
		} else if (journal != null) {
			mProgress.setVisibility(View.VISIBLE);
			getJournalContent();
		}
	}

	@Override
	protected void onReceiveJournalContent(String journalId, VolumeContentBean contentBean) {
		super.onReceiveJournalContent(journalId, contentBean);
		JournalMatadataBean journal = getCurrentJournal();
		// Content delivered for a different journal id is ignored, so it cannot replace this
		// journal's list.
		if (journal != null && journal.getJournalID().equals(journalId)) {
			showContent(contentBean);
		}
	}

	private void showContent(VolumeContentBean contentBean) {
		mProgress.setVisibility(View.GONE);
		// A new adapter each time replaces whatever the list showed before.
		mAdapter = new VolIssueAdapter(contentBean, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The child's type decides the query: an issue gives volume and issue numbers, a topical
		// collection gives its id, and anything else is treated as online first.
		Object child = mAdapter.getChild(groupPosition, childPosition);
		Map<String, String> qAttributes = new HashMap<String, String>();
		String title;
		if (child instanceof IssueBean) {
			VolumeBean volumeBean = (VolumeBean) mAdapter.getGroup(groupPosition);
			IssueBean issueBean = (IssueBean) child;
			qAttributes.put("volume", volumeBean.getStartId());
			qAttributes.put("issue", issueBean.getStartId());
			// For example, volume start id 12 and issue start id 3 give the title "Volume 12,
			// Issue 3".
			title = "Volume " + volumeBean.getStartId() + ", Issue " + issueBean.getStartId();
		} else if (child instanceof TopicalCollectionBean) {
			TopicalCollectionBean collectionBean = (TopicalCollectionBean) child;
			qAttributes.put("topicalcollection", collectionBean.getId());
			title = collectionBean.getTitle();
		} else {
			qAttributes.put("onlinefirst", "true");
			// Online-first entries take their title from the group object's toString.
			title = mAdapter.getGroup(groupPosition).toString();
		}

		MetaDataUrlCreatorBean urlCreatorBean = new MetaDataUrlCreatorBean();
		urlCreatorBean.setJournalId(getCurrentJournal().getJournalID());
		urlCreatorBean.setqConstants(qAttributes);

		Bundle data = new Bundle();
		data.putParcelable("search_info", urlCreatorBean);
		// The title travels as the search_keyword extra, next to the query in the bundle.
		data.putBoolean("isShowMore", true);
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("bundle", data);
		intent.putExtra("search_type", "advance_non_basic_search");
		intent.putExtra("search_keyword", title);
		startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
