/*
 * Keeps the tracking id given to init in a static field and writes each screen view or event as a
 * log line tagged with that id. Each public report method maps its arguments onto the category,
 * action, label and numeric value of sendEvent.
 */
package springer.journal.utils;

import android.content.Context;
import android.util.Log;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.VideoInfo;

/**
 * Posts screen views and events to Google Analytics. The analytics service is not part of this
 * build, so each hit is written to the log.
 */
public class GA_EventPoster {

    private static final String TAG = "GA_EventPoster";
    /**
     * Stays null until init is called; before that, the logged lines show "null" as the id.
     */
    private static String sTrackingId;

    public static void init(Context context, String gaId, String appName, String versionName) {
        sTrackingId = gaId;
        Log.i(TAG, "tracker " + gaId + " for " + appName + " " + versionName);
    }

    public static void sendView(String screenName) {
        Log.i(TAG, sTrackingId + " view: " + screenName);
    }

    private static void sendEvent(String category, String action, String label, long value) {
        Log.i(TAG, sTrackingId + " event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public static void reportSearchEvent(String searchTerm) {
        sendEvent("Search", "Keyword", searchTerm, 0);
    }

    public static void aboutVisited(long timeSpent) {
        sendEvent("About Us", "Visited", "Time spent (ms)", timeSpent);
    }

    public static void reportloginEvent(String loginType) {
        sendEvent("Login", loginType, loginType, 0);
    }

    public static void PdfRead(ArticleMetadataBean article, String doi, long timeSpent) {
        // The label is the DOI, followed by a space and the title when the article is known; for
        // example, "10.1/x Heart". The time spent is the value.
        sendEvent("PDF", "Read", doi + (article != null ? " " + article.getTitle() : ""), timeSpent);
    }

    public static void videoSeen(VideoInfo videoInfo, long timeSpent) {
        sendEvent("Video", "Seen", videoInfo.getVideoName(), timeSpent);
    }
}
