/*
 * Exercises the app's download paths under Robolectric against a stub HTTP server started once for
 * the class. It covers the search results' Download/View button, encrypted PDF storage and
 * viewing, video downloads run through DownloadService, and the My Items tabs, including
 * re-running a saved search. Each test gets a new Application, so reset clears process-wide state
 * first: the downloader singleton, leftover local-broadcast receivers, the download counter and
 * the per-DOI status map. Searches and downloads finish asynchronously, so the helpers poll with
 * waitFor until the row for a title shows its visible button.
 */
package com.brironix.ui;

import static com.brironix.AppTestHelper.idle;
import static com.brironix.AppTestHelper.text;
import static com.brironix.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.brironix.AppTestRunner;
import com.brironix.download.DownloadService;
import com.brironix.ncc.R;
import com.brironix.ui.phone.LoginActivity;
import com.brironix.ui.phone.MyItemActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import springer.journal.async.PdfDownloader;
import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.ArticleMetadataBean.ArticleStatus;
import springer.journal.beans.SaveSearchMetabean;
import springer.journal.beans.VideoInfo.VideoStatus;
import springer.journal.db.SpringerDALAdapter;
import springer.journal.recievers.DownloadStatusReciever;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;
import springer.journal.utils.FileUtils;
import springer.journal.utils.UtilsFunctions;
import stubserver.StubServer;

/** PDF download and viewing, videos, My Items, re-running a saved search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadsTest {

    /**
     * The stub server is shared by every test here; per test, reset only turns off its forced
     * failure.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        // Turns off forced failure that an earlier test may have armed with setFailNext(true), as
        // the second test does before its last click.
        StubServer.setFailNext(false);
        // the downloader is a process-wide singleton; each test has a new Application
        Field f = PdfDownloader.class.getDeclaredField("mDownloadApi");
        f.setAccessible(true);
        // Nulls the static field that holds the earlier instance. The lookup is by field name, so
        // renaming the field makes getDeclaredField throw NoSuchFieldException before every test.
        f.set(null, null);
        // receivers of activities left by earlier tests (other Applications) would take the broadcasts' effects
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app());
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // The keys are copied into a new list first because unregisterReceiver removes entries
        // from the same map, and iterating the live key set would fail mid-loop.
        // DownloadStatusReciever instances are left registered.
        for (Object r : new ArrayList<Object>(((Map<?, ?>) receivers.get(lbm)).keySet())) {
            if (!(r instanceof DownloadStatusReciever)) {
                lbm.unregisterReceiver((BroadcastReceiver) r);
            }
        }
        // Zeroes the counter so the later assertions that exactly one download is unviewed start
        // from nothing.
        UtilsFunctions.resetDownloadCount(app());
        // Each DOI these tests download is put back to DOWNLOAD, so a row's first assertion reads
        // "Download" whatever test ran before.
        for (String doi : new String[] { "10.1007/s12350-013-0007-8", "10.1007/s12350-013-0010-3", "10.1007/s12350-013-0009-6",
                "10.1007/s12350-012-0005-0" }) {
            ArticleMetadataBean.setDoiMapping(doi, ArticleStatus.DOWNLOAD); // the status map is process-wide
        }
    }

    @Test
    public void registeredDownloadWritesEncryptedFileThenViewReportsReadAndMyItemsDeletes() throws Exception {
        PdfDownloader.reset(); // no downloader made yet: nothing to stop
        // Stores a login that expires 86,400,000 ms (one day) from now, so this download runs as a
        // registered user.
        register();
        String doi = "10.1007/s12350-013-0007-8", title = "Treewidth and Dynamic Programming";
        SearchResultActivity a = search("Treewidth").get();
        assertEquals("Download", button(a, android.R.id.list, title).getText().toString());
        // The click starts the download; waitFor then polls until the same row's button reads
        // "View".
        button(a, android.R.id.list, title).performClick();
        waitFor(() -> "View".contentEquals(button(a, android.R.id.list, title).getText()));

        // Only plain files are listed, so subdirectories of the application dir are ignored.
        // Exactly one file must exist, named from the DOI with '/' turned into '_' plus ".enc":
        // "10.1007/s12350-013-0007-8" becomes "10.1007_s12350-013-0007-8.enc".
        File[] files = FileUtils.getApplicationDir().listFiles(File::isFile);
        assertEquals(1, files.length);
        assertEquals("10.1007_s12350-013-0007-8.enc", files[0].getName());
        // ISO-8859-1 maps every byte to exactly one char, so the "%PDF" header would be found if
        // the bytes were stored in the clear.
        assertFalse(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1).contains("%PDF"));
        assertEquals(1, UtilsFunctions.getUnviewedDownloadCount(a));

        // A second click on the now "View" button opens the file, and the viewer is launched for a
        // result, so the test waits for that started activity.
        button(a, android.R.id.list, title).performClick();
        ShadowActivity sa = shadowOf(a);
        waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult view = sa.getNextStartedActivityForResult();
        assertEquals(MuPDFActivity.class.getName(), view.intent.getComponent().getClassName());
        assertEquals(doi, view.intent.getStringExtra("DOI"));
        // The intent's data is a decrypted copy that starts with "%PDF" and contains the title,
        // unlike the stored .enc file.
        File pdf = new File(view.intent.getData().getPath());
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains(title));
        // The viewer built from the same intent shows the file name and its byte length in the
        // first child of its content view.
        MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, view.intent).setup().get();
        String shown = ((TextView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains(pdf.getName()) && shown.contains(pdf.length() + " bytes"));
        // Returning RESULT_OK to the search screen is what moves the article's stored status to
        // VIEWED_ARTICLE.
        sa.receiveResult(view.intent, Activity.RESULT_OK, null);
        waitFor(() -> SpringerDALAdapter.getArticleByDOI(doi).getArticleStatus() == ArticleStatus.VIEWED_ARTICLE);

        MyItemActivity m = Robolectric.buildActivity(MyItemActivity.class).setup().get();
        ListView items = (ListView) m.findViewById(R.id.my_item_list);
        assertEquals("View", button(m, R.id.my_item_list, title).getText().toString());
        // A long click on the only row deletes the item. The next lines check each effect: empty
        // adapter, .enc file gone, no database row, total count zero.
        items.getOnItemLongClickListener().onItemLongClick(items, items.getChildAt(0), 0, 0);
        assertEquals(0, items.getAdapter().getCount());
        assertFalse(files[0].exists());
        assertNull(SpringerDALAdapter.getArticleByDOI(doi));
        assertEquals(0, UtilsFunctions.getTotalDownloadedCount(m));
        // The search screen is still alive, and its row switches back to "Download" without being
        // rebuilt.
        waitFor(() -> "Download".contentEquals(button(a, android.R.id.list, title).getText()));
        // opening the deleted file fails, and its progress dialog goes away
        UtilsFunctions.openPdfFile(a, doi);
        // The progress dialog is already showing when openPdfFile returns, and it closes once the
        // open fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unregisteredUsesIpUrlClosedArticleAsksLoginAndFailedFetchSaysNetworkFailed() throws Exception {
        // No register() call in this part, so both downloads below run without a saved login.
        String open = "Graph Signatures of Cardiac Imaging";
        ActivityController<SearchResultActivity> c1 = search("Cardiac");
        button(c1.get(), android.R.id.list, open).performClick();
        waitFor(() -> "View".contentEquals(button(c1.get(), android.R.id.list, open).getText()));
        assertTrue(FileUtils.getEncryPdfFileFromSdcard("10.1007/s12350-013-0010-3").exists());
        c1.pause();

        String closed = "Streaming Algorithms for Dynamic Graphs";
        ActivityController<SearchResultActivity> c2 = search("Streaming");
        SearchResultActivity b = c2.get();
        button(b, android.R.id.list, closed).performClick();
        // Clicking a closed article does not download; dialog() returns null until the fragment
        // has a view, so this waits for the access message.
        waitFor(() -> dialog(b) != null);
        assertTrue(text(dialog(b), R.id.message).contains("don\u2019t have currently access"));
        // The negative button is the one that leads to LoginActivity, and afterwards the row stays
        // "Download" with no file written.
        dialog(b).getView().findViewById(R.id.btnNegative).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "Download".contentEquals(button(b, android.R.id.list, closed).getText()));
        assertFalse(FileUtils.getEncryPdfFileFromSdcard("10.1007/s12350-013-0009-6").exists());
        c2.pause();

        register();
        SearchResultActivity c = search("Shortest").get();
        String title = "Shortest Paths with Uncertain Weights";
        TextView btn = button(c, android.R.id.list, title);
        // Makes the stub fail the next request even though the user is now registered, so the
        // fetch ends in the network_failed dialog.
        StubServer.setFailNext(true);
        btn.performClick();
        waitFor(() -> dialog(c) != null);
        assertEquals(c.getString(R.string.network_failed), text(dialog(c), R.id.message));
        waitFor(() -> "Download".contentEquals(button(c, android.R.id.list, title).getText()));
    }

    @Test
    public void videoDownloadsWithBroadcastsThenPlaysOrOffersMarket() throws Exception {
        // Worked example: 1536000 of 3072000 bytes prints "1.5 MB/3.0 MB", so the second
        // argument's value is written first.
        assertEquals("1.5 MB/3.0 MB", UtilsFunctions.createDownloadProgressString(3072000, 1536000));
        Robolectric.buildService(DownloadService.class).create().destroy(); // stopped before its first intent
        String name = "12350_2012_0004_MOESM1_ESM.mp4";
        // My Items is opened on the videos tab before the download, so the pause/resume below must
        // refresh a list that started empty.
        ActivityController<MyItemActivity> mc = Robolectric.buildActivity(MyItemActivity.class,
                new Intent().putExtra(MyItemActivity.KEY_TAB_INDEX, MyItemActivity.TAB_VIDEOS)).setup();
        MyItemActivity m = mc.get();
        // The three extras give the service its source URL (video_url plus the file name), the
        // target directory and the file name to write.
        Intent i = new Intent(app(), DownloadService.class).putExtra("download_url", app().getString(R.string.video_url) + name)
                .putExtra("storage_location", FileUtils.getVideoStorageDir().getAbsolutePath()).putExtra("file_name", name);
        // Calling onHandleIntent directly runs the whole download on the test thread; idle() then
        // runs what it posted to the main looper before the toast is read.
        Robolectric.buildService(DownloadService.class, i).create().get().onHandleIntent(i);
        idle();
        // More than 100000 bytes shows real content arrived, not an empty or error body.
        assertTrue(new File(FileUtils.getVideoStorageDir(), name).length() > 100000);
        assertEquals(app().getString(R.string.download_complete_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, UtilsFunctions.getUnviewedDownloadCount(app()));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification's tap intent must reopen My Items on the videos tab.
        Intent tap = shadowOf(shadowOf(nm).getNotification(DownloadService.DOWNLOAD_COMPLETE_NOTIFY_ID).contentIntent).getSavedIntent();
        assertEquals(MyItemActivity.TAB_VIDEOS, tap.getIntExtra(MyItemActivity.KEY_TAB_INDEX, -1));

        // The list picks up the new file only after the activity is paused and resumed.
        mc.pause().resume();
        ListView items = (ListView) m.findViewById(R.id.my_item_list);
        waitFor(() -> items.getChildCount() == 1);
        assertEquals(name, ((TextView) items.getChildAt(0)).getText().toString());

        // With checking on, startActivity throws ActivityNotFoundException for intents nothing
        // resolves, so the click takes the no-player path and shows the market dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app plays video
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        Fragment market = m.getSupportFragmentManager().findFragmentByTag("market_app_dialog_tag");
        assertEquals(m.getString(R.string.txt_no_video_player_title), text(market, R.id.dialog_title));
        // The market intent is also unresolved, so the positive button ends in the
        // market_app_not_available toast.
        market.getView().findViewById(R.id.btn_positive).performClick();
        assertEquals(m.getString(R.string.market_app_not_available), ShadowToast.getTextOfLatestToast());

        // With checking off, the play intent is simply recorded, so its type and file path can be
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        items.performItemClick(items.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult play = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("video/*", play.intent.getType());
        assertTrue(play.intent.getData().getPath().endsWith("/" + name));
        // Sending RESULT_OK back marks the video VIEWED_VIDEO in the database.
        shadowOf(m).receiveResult(play.intent, Activity.RESULT_OK, null);
        waitFor(() -> SpringerDALAdapter.getVideoStatus(name) == VideoStatus.VIEWED_VIDEO);
    }

    @Test
    public void savedSearchesListedAndRerunWritesCountToItsOwnRow() throws Exception {
        // Saved in this order, so row and index 0 are "Colouring" and 1 is "Graphs"; both start
        // with a count of 0.
        saveSearch("Colouring", "colouring");
        saveSearch("Graphs", "graphs");
        ActivityController<MyItemActivity> mc = Robolectric.buildActivity(MyItemActivity.class,
                new Intent().putExtra(MyItemActivity.KEY_TAB_INDEX, MyItemActivity.TAB_SEARCHES)).setup();
        ListView items = (ListView) mc.get().findViewById(R.id.my_item_list);
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("Graphs", text(items.getChildAt(1), R.id.txtTitle));
        assertEquals("0 Results", text(items.getChildAt(1), R.id.txtResults));

        // Clicking row 1 starts SearchResultActivity with the saved query; building that intent
        // here is what actually runs the search.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent rerun = shadowOf(mc.get()).getNextStartedActivity();
        SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, rerun).setup().get();
        // The new count must land in index 1 only, while index 0 stays 0, which is the "own row"
        // of the test name.
        waitFor(() -> SpringerDALAdapter.getSavedSearches().get(1).getResultCount() > 0);
        int total = SpringerDALAdapter.getSavedSearches().get(1).getResultCount();
        assertEquals(Integer.toString(total), text(r.findViewById(android.R.id.content), R.id.totalResults));
        assertEquals(0, SpringerDALAdapter.getSavedSearches().get(0).getResultCount());
        // My Items shows the updated count only after a pause and resume reload the list.
        mc.pause().resume();
        waitFor(() -> (total + " Results").equals(text(items.getChildAt(1), R.id.txtResults)));
    }

    // ---------------------------------------------------------------- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void register() {
        // The expiry is now plus 86,400,000 ms (one day), with "SGT" as the login method.
        UtilsFunctions.saveLoginExpireDateAndMethod(app(), System.currentTimeMillis() + 86400000L, "SGT");
    }

    /** A basic search of journal 12350 for the keyword. */
    private static MetaDataUrlCreatorBean query(String keyword) {
        MetaDataUrlCreatorBean q = new MetaDataUrlCreatorBean();
        q.setJournalId("12350");
        Map<String, String> terms = new HashMap<String, String>();
        // The keyword is stored under the key "empty". search() passes this bean itself, while
        // saveSearch() stores the getQ() string built from it.
        terms.put("empty", keyword);
        q.setqConstants(terms);
        return q;
    }

    private static void saveSearch(String name, String keyword) {
        SaveSearchMetabean s = new SaveSearchMetabean();
        s.setSavedSearchName(name);
        s.setSearchQuery(query(keyword).getQ());
        s.setSearchKeyword(keyword);
        s.setDate("December 12, 2026");
        SpringerDALAdapter.saveSearch(s);
    }

    /**
     * setup() runs the activity through create, start and resume, so the search is already under
     * way when the controller is returned; callers wait through button().
     */
    private static ActivityController<SearchResultActivity> search(String keyword) {
        Bundle data = new Bundle();
        data.putParcelable("search_info", query(keyword));
        Intent i = new Intent(app(), SearchResultActivity.class).putExtra("bundle", data)
                .putExtra("search_type", "basic_search").putExtra("search_keyword", keyword);
        return Robolectric.buildActivity(SearchResultActivity.class, i).setup();
    }

    /** The Download / View button of the list row showing the title, once it is shown. */
    private static TextView button(Activity a, int listId, String title) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        return waitFor(() -> {
            if (list.getFooterViewsCount() > 0) { // a search or load-more is still running
                return null;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A row counts only when an item exists at its adapter position, which skips rows
                // left over while the adapter swaps lists.
                if (title.equals(text(row, R.id.txtTitle)) && shownItem(list, i) != null) {
                    TextView found = (TextView) row.findViewById(R.id.txt_download);
                    // A button that is not visible yet counts as not found; each null return keeps
                    // waitFor polling.
                    return found.getVisibility() == View.VISIBLE ? found : null;
                }
            }
            return null;
        });
    }

    /** The list's item of the i-th row shown, or null while the adapter's list is being replaced. */
    private static Object shownItem(ListView list, int i) {
        try {
            // getChildAt indexes only visible rows, so adding the first visible position turns i
            // into an adapter position: first visible 3 and i 2 give item 5.
            return list.getItemAtPosition(list.getFirstVisiblePosition() + i);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns the dialog only once its view exists, so callers can read its text and click its
     * buttons without a null view.
     */
    private static MessageDialogFragment dialog(BaseActivity a) {
        MessageDialogFragment f = (MessageDialogFragment) a.getSupportFragmentManager().findFragmentByTag("showDialogType");
        return f != null && f.getView() != null ? f : null;
    }
}
