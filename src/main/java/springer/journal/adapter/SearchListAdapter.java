/*
 * Shows article search results and handles their download-or-open button. Each bound row stores
 * its list position and DOI on the button; the shared click handler reads them back, and for an
 * article not yet downloaded it switches the row to a progress indicator, records the article as
 * downloading in the database on a background thread, and hands the DOI to the PDF downloader.
 * Downloaded articles open in the PDF viewer instead. The status held in each bean decides what
 * the row shows and does.
 */
package springer.journal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brironix.ncc.R;
import com.brironix.ui.BaseActivity;

import java.util.List;

import springer.journal.async.PdfDownloader;
import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.ArticleMetadataBean.ArticleStatus;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.db.SpringerDALAdapter;
import springer.journal.utils.FileUtils;
import springer.journal.utils.UtilsFunctions;

public class SearchListAdapter extends BaseAdapter implements
		OnClickListener {

	private List<ArticleMetadataBean> mArticleList = null;
	private Activity mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Set to the list position of the last tapped download button.
	 */
	public static int currentIndex = 0;

	public SearchListAdapter(List<ArticleMetadataBean> mArticleList,
			Activity context) {
		this.mArticleList = mArticleList;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mArticleList.size();
	}

	@Override
	public ArticleMetadataBean getItem(int position) {
		return mArticleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ArticleMetadataBean bean = mArticleList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_search_layout,
					parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.creators = (TextView) convertView
					.findViewById(R.id.txtCreator);
			holder.pubDate = (TextView) convertView.findViewById(R.id.txtPubDate);
			holder.download = (TextView) convertView.findViewById(R.id.txt_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The progress view is not in the holder, so it is looked up on each bind; the branches
		// that show the button hide it again so a recycled row never shows both.
		switch (bean.getArticleStatus()) {
		case DOWNLOAD:
			convertView.findViewById(R.id.in_progress).setVisibility(View.GONE);
			holder.download.setVisibility(View.VISIBLE);
			holder.download.setText(R.string.btn_download_stage_1);
			break;
		case DOWNLOADING:
			holder.download.setVisibility(View.GONE);
			convertView.findViewById(R.id.in_progress)
					.setVisibility(View.VISIBLE);
			break;
		case VIEW_ARTICLE:
		case VIEWED_ARTICLE:
			convertView.findViewById(R.id.in_progress).setVisibility(View.GONE);
			holder.download.setVisibility(View.VISIBLE);
			holder.download.setText(R.string.btn_download_stage_3);
			break;
		}
		// Both tags are rewritten on every bind, so a recycled button always refers to the row it
		// currently shows.
		holder.download.setTag(position);
		holder.download.setTag(R.id.doi, bean.getDoi());
		holder.download.setOnClickListener(this);

		holder.title.setText(bean.getTitle());
		holder.creators.setText(bean.getCreators());
		
		holder.pubDate.setText("("+UtilsFunctions.getArticalDateformat(bean.getPubDate())+")");

		return convertView;
	}

	public void setArticleMetadataBeanList(
			List<ArticleMetadataBean> mArticleList2) {
		this.mArticleList = mArticleList2;
	}

	private static class ViewHolder {
		TextView title, creators, download,pubDate;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.txt_download:
			currentIndex = (Integer) v.getTag();
			final ArticleMetadataBean articleMtdBean = mArticleList
					.get(currentIndex);
			ArticleStatus status = articleMtdBean.getArticleStatus();
			if (status.equals(ArticleStatus.DOWNLOAD)) {
				final String doi = (String) v.getTag(R.id.doi);
				v.setVisibility(View.GONE);

				// Relies on the layout placing the progress view under the button's grandparent;
				// the button is hidden first so the row shows only the progress view.
				LinearLayout ll_in_progress = (LinearLayout) ((View) v
						.getParent().getParent())
						.findViewById(R.id.in_progress);
				ll_in_progress.setVisibility(View.VISIBLE);
				// Database work runs off the main thread: the article is stored against the
				// current journal id, which stays null when no journal is selected, then its
				// status is set to downloading.
				new Thread() {

					@Override
					public void run() {
						JournalMatadataBean journalMatadataBean = ((BaseActivity) mContext)
								.getCurrentJournal();
						String journalId = null;
						if (journalMatadataBean != null) {
							journalId = journalMatadataBean.getJournalID();
						}
						SpringerDALAdapter.init(mContext
								.getApplicationContext());
						SpringerDALAdapter.insertDownloadArticle(
								articleMtdBean, journalId);
						SpringerDALAdapter.updateArticleStatus(doi,
								ArticleStatus.DOWNLOADING);

					}
				}.start();
				try {
					// Submits the DOI, passed for both of the last two arguments, together with
					// the application directory. The bean becomes DOWNLOADING only after
					// submission returns, so a later rebind keeps the progress view; an exception
					// here is only printed.
					PdfDownloader.getInstance(0,
							mContext.getApplicationContext())
							.submitFileForDownload(FileUtils.getApplicationDir(),
									doi, doi);
					articleMtdBean.setArticleStatus(ArticleStatus.DOWNLOADING);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (status.equals(ArticleStatus.VIEW_ARTICLE)
					|| status.equals(ArticleStatus.VIEWED_ARTICLE)) {

				// A failure to open the PDF is shown to the user as a short toast with the
				// exception message.
				try {
					UtilsFunctions.openPdfFile(mContext,
							articleMtdBean.getDoi());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
