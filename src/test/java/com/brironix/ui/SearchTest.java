/*
 * Runs the app's search screens under Robolectric against StubServer and checks basic and advanced
 * search, sorting, paging, saving and re-running a search, the failure dialog and the article
 * detail on phone and tablet layouts. Most tests start on AdvanceSearchActivity, type into its box
 * or advanced form, and either build SearchResultActivity from the intent the host started or read
 * results in place. They then poll with awaitResults until the result fragment shows its total and
 * the latest AlertDialog is closed. Checks read the list adapter through titles. StubServer is
 * started before the first test, and saved searches are read back through SpringerDALAdapter.
 */
package com.brironix.ui;

import static com.brironix.AppTestHelper.idle;
import static com.brironix.AppTestHelper.text;
import static com.brironix.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brironix.AppTestRunner;
import com.brironix.download.DownloadService;
import com.brironix.ncc.R;
import com.brironix.ui.phone.ArticalDetailActivity;
import com.brironix.ui.phone.MyItemActivity;
import com.brironix.ui.tablet.AdvanceSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;

import springer.journal.beans.ArticleMetadataBean;
import springer.journal.beans.SaveSearchMetabean;
import springer.journal.db.SpringerDALAdapter;
import stubserver.StubServer;

/** Basic and advanced search, saving a search, article detail on phone and tablet. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /** Robolectric's spinner reports setSelection(int) at once; a device reports it only from the next layout. */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        /**
         * Robolectric injects the spinner this shadow belongs to, and the reflector needs that
         * instance to reach the framework method.
         */
        @RealObject AbsSpinner mSpinner;

        @Implementation
        protected void setSelection(int position) {
            // The @Direct reflector call runs AbsSpinner's own setSelection instead of
            // ShadowAbsSpinner's override, so the listener is notified on the framework's
            // schedule.
            reflector(Direct.class, mSpinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void setSelection(int position);
        }
    }

    // "graph" matches 9 stand-in articles; newest first, then by number of hits
    private static final String NEWEST = "Graph Signatures of Cardiac Imaging";
    /**
     * The title expected first once the results are sorted by the second spinner entry, which is
     * relevance.
     */
    private static final String MOST_HITS = "Spectral Methods for Applied Graphs";

    @BeforeClass
    public static void server() {
        // StubServer.start returns at once after its first run in the JVM, so calling it before
        // each test class is harmless.
        StubServer.start();
    }

    @Test
    public void basicSearchListsSortsAndSaves() throws Exception {
        final SearchResultActivity a = search("graph");
        // The total is shown as text, and the keyword is shown in single quotes.
        assertEquals("9", text(a, R.id.totalResults));
        assertEquals("'graph'", text(a, R.id.search_keyword));
        List<String> titles = titles(a);
        assertEquals(9, titles.size());
        assertEquals(NEWEST, titles.get(0));

        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
        // The new order comes from another request, so it is polled for; both the size and the
        // first title must match, because a half-loaded list could show either alone.
        waitFor(() -> titles(a).size() == 9 && titles(a).get(0).equals(MOST_HITS));

        // saving: an empty name saves nothing, a name stores the query and the count
        a.findViewById(R.id.btnSavedSearch).performClick();
        // Lets the pending fragment transaction run, so the dialog can be found by its tag.
        idle();
        SaveSearchFragment dialog = (SaveSearchFragment) a.getSupportFragmentManager().findFragmentByTag("save_search_dialog");
        View v = dialog.getView();
        v.findViewById(R.id.btn_save_search).performClick();
        assertEquals(0, SpringerDALAdapter.getSavedSearches().size());
        ((EditText) v.findViewById(R.id.edit_save_search_name)).setText("  My graphs ");
        v.findViewById(R.id.btn_save_search).performClick();
        List<SaveSearchMetabean> saved = SpringerDALAdapter.getSavedSearches();
        assertEquals(1, saved.size());
        // The stored name is trimmed: "  My graphs " is saved as "My graphs".
        assertEquals("My graphs", saved.get(0).getSavedSearchName());
        // The count stored is the total of the search on screen, 9.
        assertEquals(9, saved.get(0).getResultCount());
        assertEquals("graph", saved.get(0).getSearchQuery()); // relevance chosen: no sort:date
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final SearchResultActivity a = search("in"); // all 14 articles, pages of 10
        assertEquals("14", text(a, R.id.totalResults));
        assertEquals(10, titles(a).size());
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // One footer row is present while more pages may follow.
        assertEquals(1, list.getFooterViewsCount());
        // a sort change or a new search empties the list and tells it so: a tap on a row while loading is harmless
        sortByRelevance(a);
        // A real down/up touch sequence, not performItemClick, so the tap goes through the list's
        // own touch handling against whatever rows are laid out during the reload.
        tapRow(list, 3);
        // After the sort change the list comes back with only the first page of 10.
        waitFor(() -> titles(a).size() == 10);
        ((EditText) a.findViewById(R.id.search_edit_text_cont)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Taps again right after the IME search action has emptied the list for the new search.
        tapRow(list, 3);
        waitFor(() -> titles(a).size() == 10);
        // The scroll is repeated inside the poll, because the next page is only asked for once the
        // list reaches its end; 10 + 4 gives the 14 rows.
        waitFor(() -> {
            scrollToEnd(list);
            return titles(a).size() == 14;
        });
        // the next page is empty: the footer goes away
        waitFor(() -> {
            scrollToEnd(list);
            return list.getFooterViewsCount() == 0;
        });
        // The empty page adds no rows.
        assertEquals(14, titles(a).size());
    }

    @Test
    public void emptyBoxStartsNothingAndNoMatchShowsNoResult() throws Exception {
        AdvanceSearchActivity host = Robolectric.setupActivity(AdvanceSearchActivity.class);
        ((EditText) host.findViewById(R.id.search_edit_text_cont)).setText("   ");
        // The box holds only spaces, so Done must start no activity.
        host.findViewById(R.id.btnDone).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());

        // "zzzz" occurs in no title, abstract or author, so StubServer returns a total of 0.
        SearchResultActivity a = search("zzzz");
        assertEquals("0", text(a, R.id.totalResults));
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
        assertEquals(0, titles(a).size());
    }

    @Test
    public void serverFailureShowsTheErrorDialog() throws Exception {
        // StubServer answers the next request, and only that one, with status 500; the flag is
        // cleared as it is used, so later tests are unaffected.
        StubServer.setFailNext(true);
        // open and not search: awaitResults would wait for a total that a failed request does not
        // produce.
        final SearchResultActivity a = open("graph");
        // (Robolectric's showDialog calls only onCreateDialog(int), so the dialog BaseActivity builds is not shown here)
        waitFor(() -> Integer.valueOf(100).equals(shadowOf(a).getLastShownDialogId()));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // the progress dialog
        assertEquals(0, titles(a).size());
    }

    @Test
    public void advancedFormFieldsReachTheQuery() throws Exception {
        AdvanceSearchActivity a = Robolectric.setupActivity(AdvanceSearchActivity.class);
        // With every field empty, no result fragment is added.
        a.findViewById(R.id.btn_adv_search).performClick();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("search_result_list"));

        ((EditText) a.findViewById(R.id.edit_adv_author)).setText("Ada Lovelace");
        ((EditText) a.findViewById(R.id.edit_adv_title)).setText("graphs");
        a.findViewById(R.id.btn_adv_search).performClick();
        // The advanced search marks the host's own intent and shows its results in place, so the
        // waits below run on the host itself.
        assertEquals("advance_non_basic_search", a.getIntent().getStringExtra("search_type"));
        awaitResults(a);
        // Both fields are sent as filters, and an article must pass all of them: 3 articles have
        // Ada Lovelace among their authors and "graphs" in their title.
        assertEquals("3", text(a, R.id.totalResults));
        assertEquals("[Spectral Methods for Applied Graphs, Recording Clinical Notes with Graphs, "
                + "Counting Spanning Trees in Sparse Graphs]", titles(a).toString());

        // a longer author name also asks for the "Last, F" suggestion, read from the name as typed
        ((EditText) a.findViewById(R.id.edit_adv_author)).setText("John Snow Mary Jane");
        ((EditText) a.findViewById(R.id.edit_adv_title)).setText("");
        a.findViewById(R.id.btn_adv_search).performClick();
        awaitResults(a);
        assertEquals("[Graph Models of Disease Spread]", titles(a).toString());
        final TextView suggestion = (TextView) a.findViewById(R.id.suggested_author_result);
        waitFor(() -> suggestion.getVisibility() == View.VISIBLE);
        // The server matches "Snow, J" per author: the text before the comma must equal the
        // author's last word, and the text after it must begin the rest, so "john snow" matches.
        assertEquals("Found 2 results for Snow, J", suggestion.getText().toString());
    }

    @Test
    public void loadMoreSortAndSavedSearchesKeepTheirQuery() throws Exception {
        // a title or author is rewritten once per request: load more and a sort change send the same terms
        final AdvanceSearchActivity a = Robolectric.setupActivity(AdvanceSearchActivity.class);
        ((EditText) a.findViewById(R.id.edit_adv_title)).setText("in");
        a.findViewById(R.id.btn_adv_search).performClick();
        awaitResults(a);
        // As a title filter, "in" matches 11 titles, while the plain keyword "in" also searches
        // abstracts and authors and matches 14.
        assertEquals("11", text(a, R.id.totalResults));
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // Loads the second page, giving 10 + 1 rows.
        waitFor(() -> {
            scrollToEnd(list);
            return titles(a).size() == 11;
        });
        ((EditText) a.findViewById(R.id.edit_adv_title)).setText("");
        ((EditText) a.findViewById(R.id.edit_adv_author)).setText("Ada Lovelace");
        a.findViewById(R.id.btn_adv_search).performClick();
        awaitResults(a);
        final TextView suggestion = (TextView) a.findViewById(R.id.suggested_author_result);
        waitFor(() -> suggestion.getVisibility() == View.VISIBLE);
        // "Lovelace, A" is derived from "Ada Lovelace" in the same way as "Snow, J" was above.
        assertEquals("Found 4 results for Lovelace, A", suggestion.getText().toString());
        final int authorRows = titles(a).size();
        sortByRelevance(a);
        // Same row count after the sort: the re-sent author terms were not rewritten a second
        // time.
        waitFor(() -> titles(a).size() == authorRows);

        // a re-run saved search keeps its terms on a sort change, and a new search leaves its count alone
        SaveSearchMetabean saved = new SaveSearchMetabean();
        saved.setSavedSearchName("graph");
        // The query is stored URL-encoded and carries the date sort.
        saved.setSearchQuery("graph%20sort:date");
        saved.setDate("December 12, 2026");
        SpringerDALAdapter.saveSearch(saved);
        // Opens My Items on the saved-searches tab, which lists the one search saved above.
        MyItemActivity m = Robolectric.buildActivity(MyItemActivity.class, new Intent().putExtra(MyItemActivity.KEY_TAB_INDEX, MyItemActivity.TAB_SEARCHES)).setup().get();
        final ListView items = (ListView) m.findViewById(R.id.my_item_list);
        waitFor(() -> items.getChildCount() == 1);
        // Clicking the row starts SearchResultActivity, which is built from that intent below.
        items.performItemClick(items.getChildAt(0), 0, 0);
        final SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(m).getNextStartedActivity()).setup().get();
        awaitResults(r);
        sortByRelevance(r);
        // MOST_HITS first shows that the relevance sort replaced the stored sort:date term while
        // keeping "graph".
        waitFor(() -> titles(r).size() == 9 && titles(r).get(0).equals(MOST_HITS));
        // The sort change did not rewrite the stored count.
        assertEquals(9, SpringerDALAdapter.getSavedSearches().get(0).getResultCount());
        EditText box = (EditText) r.findViewById(R.id.search_edit_text_cont);
        box.setText("tree");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "'tree'".equals(text(r, R.id.search_keyword)) && titles(r).size() > 0);
        // Searching for "tree" from the re-run screen also leaves the saved count at 9.
        assertEquals(9, SpringerDALAdapter.getSavedSearches().get(0).getResultCount());
    }

    @Test
    public void searchingAgainAfterAnArticleWasOpenedShowsTheNewResults() throws Exception {
        final SearchResultActivity a = search("graph");
        ((ListView) a.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The detail activity is run through its whole lifecycle and destroyed before the result
        // screen is used again.
        Robolectric.buildActivity(ArticalDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().pause().stop().destroy();
        ((EditText) a.findViewById(R.id.search_edit_text_cont)).setText("tree");
        a.findViewById(R.id.btnDone).performClick();
        // The new keyword and a non-empty list show that the result screen still handles the new
        // search.
        waitFor(() -> "'tree'".equals(text(a, R.id.search_keyword)) && titles(a).size() > 0);
    }

    @Test
    public void resultTapOpensDetailWithReferencesAndVideos() throws Exception {
        SearchResultActivity a = search("graph");
        ListView list = (ListView) a.findViewById(android.R.id.list);
        list.performItemClick(null, 5, 5); // Graph Models of Disease Spread: 2 references, 2 videos
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticalDetailActivity.class.getName(), intent.getComponent().getClassName());
        final ArticalDetailActivity d = Robolectric.buildActivity(ArticalDetailActivity.class, intent).setup().get();
        assertEquals("Graph Models of Disease Spread", text(d, R.id.txt_article_title));
        assertEquals("John Snow, Mary Jane Seacole", text(d, R.id.txt_article_authors));
        // The publication date is shown as month and year.
        assertEquals("Dec 2012", text(d, R.id.txt_article_date));
        final ViewGroup refs = (ViewGroup) d.findViewById(R.id.references_container);
        // References arrive later through a /fulltext request, so their number is polled for.
        waitFor(() -> refs.getChildCount() == 2);
        String first = ((TextView) refs.getChildAt(0)).getText().toString();
        assertTrue(first, first.startsWith("Nightingale F, Snow J (2012) Random walks on hospital contact graphs."));
        ViewGroup videos = (ViewGroup) d.findViewById(R.id.videos_container);
        // Checked without waiting, because StubServer sends the videos in the same /fulltext
        // response as the references.
        assertEquals(2, videos.getChildCount());

        videos.getChildAt(0).findViewById(R.id.btn_video_download).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        String name = text(videos.getChildAt(0), R.id.txt_video_name);
        // The download address is StubServer's base URL, then /video/, then the file name shown on
        // the row.
        assertEquals("http://localhost:8089/video/" + name, service.getStringExtra("download_url"));
        assertEquals(name, service.getStringExtra("file_name"));
        assertNotNull(service.getStringExtra("storage_location"));
        // Download and play are both disabled as soon as the download has started.
        assertFalse(videos.getChildAt(0).findViewById(R.id.btn_video_download).isEnabled());
        assertFalse(videos.getChildAt(0).findViewById(R.id.btn_video_play).isEnabled());
        // Runs the service's work on the test thread; StubServer returns 300 KB for a known video
        // name.
        Robolectric.buildService(DownloadService.class, service).create().get().onHandleIntent(service);
        idle();
        // Play is enabled once the download has finished and idle has delivered the result to the
        // detail screen.
        assertTrue(videos.getChildAt(0).findViewById(R.id.btn_video_play).isEnabled());

        d.findViewById(R.id.btn_article_next).performClick();
        // Next moves to the following row of the result list, whose article has one video.
        assertEquals("Random Walks on Hospital Contact Graphs", text(d, R.id.txt_article_title));
        waitFor(() -> ((ViewGroup) d.findViewById(R.id.videos_container)).getChildCount() == 1);
    }

    /**
     * A large landscape screen, where the results and the detail are shown side by side.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDualPaneStepsNextAndPrevious() throws Exception {
        SearchResultActivity a = search("graph");
        final View next = a.findViewById(R.id.btn_article_next), previous = a.findViewById(R.id.btn_article_previous);
        assertEquals(NEWEST, detailTitle(a));
        // The first row has nothing before it, so Previous starts out disabled.
        assertFalse(previous.isEnabled());
        next.performClick();
        idle();
        // The second row in date order.
        assertEquals("Streaming Algorithms for Dynamic Graphs", detailTitle(a));
        assertTrue(previous.isEnabled());
        previous.performClick();
        idle();
        assertEquals(NEWEST, detailTitle(a));
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /** Types the words into the search box of a BaseActivity screen and opens the result screen it starts. */
    private static SearchResultActivity search(String words) throws Exception {
        // Waits until the results are loaded.
        SearchResultActivity a = open(words);
        awaitResults(a);
        return a;
    }

    private static SearchResultActivity open(String words) {
        AdvanceSearchActivity host = Robolectric.setupActivity(AdvanceSearchActivity.class);
        ((EditText) host.findViewById(R.id.search_edit_text_cont)).setText(words);
        host.findViewById(R.id.btnDone).performClick();
        // Done must have started exactly the result screen; the assertion fails if another
        // activity was started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /**
     * Precondition: the result fragment has already been added, since it is used without a null
     * check.
     */
    private static void awaitResults(final Activity a) throws Exception {
        waitFor(() -> {
            SearchResultListFragment f = (SearchResultListFragment) ((FragmentActivity) a).getSupportFragmentManager()
                    .findFragmentByTag("search_result_list");
            View v = f.getView();
            // ShadowAlertDialog.getLatestDialog is the most recent dialog anywhere; here it must
            // exist and be closed, which is taken to mean the progress dialog has gone.
            return v != null && v.findViewById(R.id.totalResults).getVisibility() == View.VISIBLE
                    && ShadowAlertDialog.getLatestDialog() != null && !ShadowAlertDialog.getLatestDialog().isShowing();
        });
    }

    private static List<String> titles(Activity a) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        // A list with no adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only article rows are counted, so the footer and any other adapter items are left
            // out.
            if (item instanceof ArticleMetadataBean) titles.add(((ArticleMetadataBean) item).getTitle());
        }
        return titles;
    }

    /** Chooses the second sort order as a spinner tap does (the fragment skips the spinner's first report). */
    private static void sortByRelevance(Activity a) {
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner1);
        // Position 1 is passed as both position and id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
    }

    /** A finger put down on the i-th row shown and lifted again. */
    private static void tapRow(ListView list, int i) {
        // Five pixels below the row's top, so the touch lands inside the row.
        float y = list.getChildAt(i).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 2); // the last article; the footer is not selectable
    }

    private static String detailTitle(FragmentActivity a) {
        // The fragment with this tag exists only in the two-pane layout.
        return text(a.getSupportFragmentManager().findFragmentByTag("article_detail"), R.id.txt_article_title);
    }
}
