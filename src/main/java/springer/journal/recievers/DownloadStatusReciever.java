/*
 * Handles four download-related broadcast actions, telling them apart by the intent action.
 * Article actions key on the doi extra and update both the in-memory DOI status map and the
 * article table. The file-downloader action keys on file_name and moves a video row through
 * downloading, downloaded or removed according to download_status.
 */
package springer.journal.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brironix.download.DownloadService;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.ArticleMetadataBean.ArticleStatus;
import springer.journal.beans.VideoInfo;
import springer.journal.beans.VideoInfo.VideoStatus;
import springer.journal.db.SpringerDALAdapter;
import springer.journal.utils.ActionConstants;

/**
 * Keeps the database and the shared DOI -> status map of ArticleMetadataBean in step with the
 * download broadcasts of PdfDownloader, DownloadService and My Items (registered by the
 * Application on the LocalBroadcastManager).
 */
public class DownloadStatusReciever extends BroadcastReceiver implements ActionConstants {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String doi = intent.getStringExtra("doi");

		if (ACTION_DOWNLOAD_START.equals(action)) {
			setStatus(doi, ArticleStatus.DOWNLOADING);
		} else if (ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// A failed download goes back to DOWNLOAD so the article can be fetched again; a
			// missing isSuccess extra counts as failure.
			setStatus(doi, intent.getBooleanExtra("isSuccess", false) ? ArticleStatus.VIEW_ARTICLE
					: ArticleStatus.DOWNLOAD);
		} else if (ACTION_PDF_DELETE.equals(action)) {
			ArticleMetadataBean.setDoiMapping(doi, ArticleStatus.DOWNLOAD);
			// The map entry is reset to DOWNLOAD and the article row is removed rather than
			// updated.
			SpringerDALAdapter.deleteArticle(doi);
		} else if (ACTION_FILE_DOWNLOADER.equals(action)) {
			String fileName = intent.getStringExtra("file_name");
			// A missing download_status reads as -1, which reaches the default branch unless one
			// of the DownloadService codes equals -1.
			switch (intent.getIntExtra("download_status", -1)) {
			case DownloadService.DOWNLOAD_START:
				// When the stored status is DOWNLOAD, a new row is inserted using the file name as
				// both name and file ref; otherwise the existing row is moved to DOWNLOADING.
				if (SpringerDALAdapter.getVideoStatus(fileName) == VideoStatus.DOWNLOAD) {
					VideoInfo video = new VideoInfo();
					video.setVideoFileRef(fileName);
					video.setVideoName(fileName);
					video.setVideoStatus(VideoStatus.DOWNLOADING);
					SpringerDALAdapter.insertVideo(video);
				} else {
					SpringerDALAdapter.updateVideoStatus(fileName, VideoStatus.DOWNLOADING);
				}
				break;
			case DownloadService.DOWNLOAD_COMPLETE:
				SpringerDALAdapter.updateVideoStatus(fileName, VideoStatus.DOWNLOADED);
				break;
			case DownloadService.DOWNLOAD_FAILED:
			case DownloadService.DOWNLOAD_CANCELLED:
				// A failed or cancelled video is deleted from the table, not marked.
				SpringerDALAdapter.deleteVideo(fileName);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the shared map and then the database, keeping both in step for this DOI.
	 */
	private static void setStatus(String doi, ArticleStatus status) {
		ArticleMetadataBean.setDoiMapping(doi, status);
		SpringerDALAdapter.updateArticleStatus(doi, status);
	}
}
