package springer.journal.utils;

/**
 * Names of the local broadcasts sent between the downloaders, the receivers and the screens.
 */
public interface ActionConstants {

	/**
	 * Senders and receivers compare these strings exactly; changing one stops the matching
	 * broadcasts from being handled.
	 */
	String ACTION_DOWNLOAD_COMPLETE = "com.brironix.download_complete_notifier";
	String ACTION_DOWNLOAD_START = "com.brironix.download_start_notifier";
	String ACTION_PDF_DELETE = "com.brironix.pdf_delete_notifier";
	String ACTION_FILE_DOWNLOADER = "com.brironix.fileDownloader";
}
