/*
 * Fills the detail view for one article, which is passed as a parcelable argument. It then fetches
 * the article's full text through a REFERENCES SearchAsyncTask, and when mReferencesListener gets
 * the result it adds one row per citation and one row per video. The article is kept in the
 * arguments bundle, so refreshArticle and a recreated fragment both read the same one. Video rows
 * are tagged with the video name, which lets mVideoDownloadReceiver find the row that a local
 * download broadcast refers to. Only one references task is kept at a time: showing another
 * article or destroying the fragment cancels the pending one first.
 */
package com.brironix.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brironix.download.DownloadService;
import com.brironix.ncc.R;

import springer.journal.async.AsyncListener;
import springer.journal.async.SearchAsyncTask;
import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.ErrorInfoBean;
import springer.journal.beans.ReferencesBean;
import springer.journal.beans.VideoInfo;
import springer.journal.parsers.Parser;
import springer.journal.utils.ActionConstants;
import springer.journal.utils.FileUtils;
import springer.journal.utils.UtilsFunctions;

/**
 * Shows one article: title, authors, date, then its references and videos, read from the
 * article's full text. Each video can be downloaded, played once downloaded, or streamed.
 */
public class ArticalDetailFragment extends BaseFragment {

	/**
	 * Key of the article in the arguments bundle; refreshArticle overwrites it.
	 */
	private static final String ARG_ARTICLE = "article";

	/**
	 * Fetch for the shown article, or null when none was started or it was cancelled; kept so a
	 * newer article or onDestroy can cancel it.
	 */
	private SearchAsyncTask mReferencesTask = null;

	private TextView mTxtTitle = null;
	private TextView mTxtAuthors = null;
	private TextView mTxtDate = null;
	private TextView mTxtReferencesStatus = null;
	private LinearLayout mReferencesContainer = null;
	private View mVideosHeader = null;
	private LinearLayout mVideosContainer = null;

	/**
	 * The article goes into the arguments rather than a field, so it is still there when the
	 * framework recreates the fragment.
	 */
	public static ArticalDetailFragment init(ArticleMetadataBean article) {
		ArticalDetailFragment fragment = new ArticalDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(ARG_ARTICLE, article);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_artical_detail, container, false);
		mTxtTitle = (TextView) view.findViewById(R.id.txt_article_title);
		mTxtAuthors = (TextView) view.findViewById(R.id.txt_article_authors);
		mTxtDate = (TextView) view.findViewById(R.id.txt_article_date);
		mTxtReferencesStatus = (TextView) view.findViewById(R.id.txt_references_status);
		mReferencesContainer = (LinearLayout) view.findViewById(R.id.references_container);
		mVideosHeader = view.findViewById(R.id.txt_videos_header);
		mVideosContainer = (LinearLayout) view.findViewById(R.id.videos_container);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mManager is only set by BaseFragment.onActivityCreated, so registration has to follow
		// the super call; the receiver stays registered until onDestroy.
		mManager.registerReceiver(mVideoDownloadReceiver, new IntentFilter(ActionConstants.ACTION_FILE_DOWNLOADER));
		// Reads the article from the arguments, which refreshArticle keeps current, so after
		// recreation the last article shown is loaded again.
		showArticle(getArguments().getParcelable(ARG_ARTICLE));
	}

	/**
	 * Offers Play on the row of a shown video once its download has completed.
	 */
	private BroadcastReceiver mVideoDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// createVideoRow tags each row with the video name, the same string sent to
			// DownloadService as file_name; a download for a video not on screen finds no row and
			// is ignored.
			View row = mVideosContainer.findViewWithTag(intent.getStringExtra("file_name"));
			// Only a completed download enables Play; other status updates leave the row as it is.
			if (row != null && intent.getIntExtra("download_status", -1) == DownloadService.DOWNLOAD_COMPLETE) {
				row.findViewById(R.id.btn_video_play).setEnabled(true);
			}
		}
	};

	/**
	 * Shows another article in this fragment.
	 */
	public void refreshArticle(ArticleMetadataBean article) {
		// Updating the arguments too means a recreated fragment shows this article and not the one
		// it was created with.
		getArguments().putParcelable(ARG_ARTICLE, article);
		showArticle(article);
	}

	private void showArticle(ArticleMetadataBean article) {
		mTxtTitle.setText(article.getTitle());
		mTxtAuthors.setText(article.getCreators());
		mTxtDate.setText(UtilsFunctions.getArticalDateformat(article.getPubDate()));

		// Removes the previous article's rows and puts back the loading text; the videos header
		// stays hidden until the listener knows there are videos.
		mReferencesContainer.removeAllViews();
		mVideosContainer.removeAllViews();
		mVideosHeader.setVisibility(View.GONE);
		mTxtReferencesStatus.setVisibility(View.VISIBLE);
		mTxtReferencesStatus.setText(R.string.txt_references_loading);

		// Stops an older fetch before the new one starts, so at most one task is kept in
		// mReferencesTask.
		cancelReferencesTask();
		mReferencesTask = new SearchAsyncTask(mReferencesListener, Parser.ParserType.REFERENCES,
				getActivity().getApplicationContext());
		// The request URL is the full-text base string resource followed by the article's DOI.
		mReferencesTask.execute(getString(R.string.fulltext_url) + article.getDoi());
	}

	/**
	 * Leaves a task that is absent or already finished alone; in every case the field ends up
	 * null.
	 */
	private void cancelReferencesTask() {
		if (mReferencesTask != null && mReferencesTask.getStatus() != AsyncTask.Status.FINISHED) {
			mReferencesTask.cancel(true);
		}
		mReferencesTask = null;
	}

	/**
	 * Turns the parsed ReferencesBean into views, with citations first and then videos.
	 */
	private AsyncListener mReferencesListener = new AsyncListener() {

		@Override
		public void onTaskComplete(Object object) {
			// A null result or a detached fragment adds nothing, and the status keeps its loading
			// text.
			if (object == null || getActivity() == null) {
				return;
			}
			ReferencesBean references = (ReferencesBean) object;
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			// With no citations the status line stays and shows the empty message; the videos are
			// still added below.
			if (references.getCitations().isEmpty()) {
				mTxtReferencesStatus.setText(R.string.txt_no_references);
			} else {
				mTxtReferencesStatus.setVisibility(View.GONE);
				for (ReferencesBean.Citation citation : references.getCitations()) {
					TextView txtCitation = (TextView) inflater.inflate(R.layout.adapter_reference_layout,
							mReferencesContainer, false);
					txtCitation.setText(citation.getBibUnStructured());
					mReferencesContainer.addView(txtCitation);
				}
			}

			// The header is shown only when there is at least one video.
			mVideosHeader.setVisibility(references.getVideos().isEmpty() ? View.GONE : View.VISIBLE);
			for (VideoInfo video : references.getVideos()) {
				mVideosContainer.addView(createVideoRow(inflater, video));
			}
		}

		@Override
		public void onProgressUpdate() {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void cancelled() {
		}

		@Override
		public void error(ErrorInfoBean errorInfo) {
			if (getActivity() != null) {
				// Error code 101 shows the network message and any other code shows the API
				// message, the same mapping as BaseFragment.showErrorDialog.
				mTxtReferencesStatus.setText(errorInfo.ERROR == 101 ? R.string.network_failed
						: R.string.springer_api_failed);
			}
		}
	};

	/**
	 * Download is enabled only in DOWNLOAD state, and Play only in DOWNLOADED or VIEWED_VIDEO; any
	 * other state, such as DOWNLOADING, leaves both off. Stream is left enabled in every case.
	 */
	private View createVideoRow(LayoutInflater inflater, final VideoInfo video) {
		View row = inflater.inflate(R.layout.adapter_video_layout, mVideosContainer, false);
		// The receiver uses this tag to find the row when the download finishes.
		row.setTag(video.getVideoName());
		((TextView) row.findViewById(R.id.txt_video_name)).setText(video.getVideoName());
		TextView txtCaption = (TextView) row.findViewById(R.id.txt_video_caption);
		txtCaption.setText(video.getCaptionContent());
		// A null caption hides the caption line instead of leaving an empty gap.
		txtCaption.setVisibility(video.getCaptionContent() == null ? View.GONE : View.VISIBLE);

		final Button btnDownload = (Button) row.findViewById(R.id.btn_video_download);
		Button btnPlay = (Button) row.findViewById(R.id.btn_video_play);
		Button btnStream = (Button) row.findViewById(R.id.btn_video_stream);

		VideoInfo.VideoStatus status = video.getVideoStatus();
		boolean downloaded = status == VideoInfo.VideoStatus.DOWNLOADED || status == VideoInfo.VideoStatus.VIEWED_VIDEO;
		btnDownload.setEnabled(status == VideoInfo.VideoStatus.DOWNLOAD);
		btnPlay.setEnabled(downloaded);

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DownloadService.class);
				// The URL is the video base string resource plus the video name, and that name is
				// also the file name, which the receiver matches against this row's tag.
				intent.putExtra("download_url", getString(R.string.video_url) + video.getVideoName());
				intent.putExtra("storage_location", FileUtils.getVideoStorageDir().getAbsolutePath());
				intent.putExtra("file_name", video.getVideoName());
				getActivity().startService(intent);
				// Marks the video DOWNLOADING, so a row built again from this VideoInfo keeps
				// Download off.
				video.setVideoStatus(VideoInfo.VideoStatus.DOWNLOADING);
				btnDownload.setEnabled(false);
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					UtilsFunctions.playLocalVideo(getActivity(), video);
				} catch (ActivityNotFoundException e) {
					openMarket();
				} catch (Exception e) {
					// Any other failure to play is only logged.
					e.printStackTrace();
				}
			}
		});
		btnStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					UtilsFunctions.streamVideo(getActivity(), video);
				} catch (ActivityNotFoundException e) {
					// Only a missing player is handled here; it gets the same market offer as
					// Play.
					openMarket();
				}
			}
		});
		return row;
	}

	/**
	 * No app can play the video: offer to look for a player in the market.
	 */
	private void openMarket() {
		UtilsFunctions.openAndroidMarket(getActivity(), getString(R.string.txt_no_video_player_title),
				getString(R.string.txt_no_video_player_message), getString(R.string.txt_search_market),
				"market://search?q=video%20player");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the work of onActivityCreated: it cancels a pending fetch and unregisters the
		// download receiver.
		cancelReferencesTask();
		mManager.unregisterReceiver(mVideoDownloadReceiver);
	}
}
