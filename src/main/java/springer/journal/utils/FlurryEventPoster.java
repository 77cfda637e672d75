/*
 * Sends named events with string parameters to Flurry through FlurryAgent.logEvent, one static
 * method per event. Durations arrive as longs and are sent as decimal strings.
 */
package springer.journal.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.VideoInfo;

/**
 * Posts app events to Flurry.
 */
public class FlurryEventPoster {

    public static void reportSearchEvent(Map<String, String> params) {
        FlurryAgent.logEvent("Search", params);
    }

    public static void aboutUsVisited(long timeSpent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Time Spent", Long.toString(timeSpent));
        FlurryAgent.logEvent("About Us", params);
    }

    public static void reportloginEvent(String loginType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Login Type", loginType);
        FlurryAgent.logEvent("Login", params);
    }

    public static void PdfRead(ArticleMetadataBean article, String doi, long timeSpent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("DOI", doi);
        // The title is added only when the article is known; the DOI and the time spent are always
        // sent.
        if (article != null) {
            params.put("Title", article.getTitle());
        }
        params.put("Time Spent", Long.toString(timeSpent));
        FlurryAgent.logEvent("PDF Read", params);
    }

    public static void videoSeen(VideoInfo videoInfo, long timeSpent) {
        Map<String, String> params = new HashMap<String, String>();
        // videoInfo must not be null, because its name is read straight away.
        params.put("Video", videoInfo.getVideoName());
        params.put("Time Spent", Long.toString(timeSpent));
        FlurryAgent.logEvent("Video Seen", params);
    }
}
