/*
 * Exercises the journal home and About screens against StubServer, which setUp starts before each
 * test. openHome puts a shipped journal in the intent, and the screen's request for
 * JournalContentService is only recorded by Robolectric, so runContentService takes that intent,
 * runs the handler itself and must come after openHome. The row helpers read labels straight from
 * the list adapter, and tapChild with query captures the search a tap starts. Failure cases use
 * RecordingHome, with StubServer.setFailNext or no network set before the service runs.
 */
package com.brironix;

import static com.brironix.AppTestHelper.idle;
import static com.brironix.AppTestHelper.journal;
import static com.brironix.AppTestHelper.text;
import static com.brironix.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brironix.ncc.R;
import com.brironix.ui.AboutJournalFragment;
import com.brironix.ui.AboutUsActivity;
import com.brironix.ui.BaseActivity;
import com.brironix.ui.HomeActivity;
import com.brironix.ui.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Method;

import springer.journal.async.JournalContentService;
import springer.journal.beans.ArticleMetadataBean;
import springer.journal.db.SpringerDALAdapter;
import springer.journal.url_generator.beans.MetaDataUrlCreatorBean;
import stubserver.StubServer;

/** Journal home (volumes and issues from the stand-in API) and About. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * Notes the error it is asked to show: Robolectric's showDialog(int, Bundle) asks only onCreateDialog(int), so the
     * activity-managed dialog of BaseActivity is never built there.
     */
    public static class RecordingHome extends HomeActivity {
        /**
         * Resource id of the last message passed to showErrorDialog; it stays 0 until a dialog is
         * asked for, so an equality check also proves the call happened.
         */
        int mErrorMessage;
        boolean mFinishOnClose;

        @Override
        public void showErrorDialog(int message, boolean finishActivity) {
            mErrorMessage = message;
            mFinishOnClose = finishActivity;
            // Still hands the call on, so the screen's own dialog path runs and Robolectric
            // records the dialog id that the server-error test checks.
            super.showErrorDialog(message, finishActivity);
        }
    }

    private Application mApp;

    @Before
    public void setUp() {
        StubServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    private HomeActivity openHome(String journalId) {
        return openHome(HomeActivity.class, journalId);
    }

    private <T extends HomeActivity> T openHome(Class<T> type, String journalId) {
        Intent intent = new Intent(mApp, type);
        // journal throws AssertionError for an id missing from the shipped settings, so a wrong id
        // fails here rather than inside the screen.
        intent.putExtra("current_journal", journal(journalId));
        // setup() takes the activity through create, start and resume; the content service it
        // requests is only queued, not run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Robolectric does not run started services: run the content service the screen asked for. */
    private void runContentService() throws Exception {
        // getNextStartedService removes the intent from the queue, so a second call with no new
        // request returns null.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(JournalContentService.class.getName(), started.getComponent().getClassName());
        JournalContentService service = Robolectric.buildService(JournalContentService.class, started).create().get();
        // getDeclaredMethod finds the handler declared in JournalContentService itself, and
        // setAccessible lets the call through whatever its access level; invoking it runs the work
        // on this thread, so it has finished when invoke returns.
        Method handle = JournalContentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        // Runs what the handler left on the main looper; the assertions that follow expect the
        // list adapter to be in place after this.
        idle();
    }

    private static String group(ExpandableListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call. The range is
        // appended only while its view is VISIBLE: group 2 gives "Volume 3 - 2 Issues" plus
        // "(01/13 - 06/13)", while for online-first the final trim drops the empty tail, leaving
        // "Online First Articles".
        View row = list.getExpandableListAdapter().getGroupView(position, false, null, list);
        String range = text(row, R.id.text_volume_date_range);
        return (text(row, R.id.text_volume_name).trim() + " "
                + (row.findViewById(R.id.text_volume_date_range).getVisibility() == View.VISIBLE ? range : "")).trim();
    }

    private static String child(ExpandableListView list, int groupPosition, int childPosition) {
        return text(list.getExpandableListAdapter().getChildView(groupPosition, childPosition, false, null, list),
                R.id.txt_exp_child);
    }

    private static ExpandableListView list(HomeActivity home) {
        return (ExpandableListView) home.findViewById(R.id.volume_issue_list);
    }

    /** Taps a child row the way the list does and returns the search screen it opens. */
    private Intent tapChild(HomeActivity home, int groupPosition, int childPosition) {
        ExpandableListView list = list(home);
        // Expanding first gives the child rows a place in the flat list, which is the position
        // performItemClick takes.
        list.expandGroup(groupPosition);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        // The result is true only when the list reports the child click as handled; the started
        // intent is then read from the application's queue.
        assertTrue(list.performItemClick(null, flat, 0));
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String query(Intent search) {
        // The search intent nests its data in a Bundle under "bundle": isShowMore must be true,
        // and search_info holds the bean whose q is the search query.
        Bundle bundle = search.getBundleExtra("bundle");
        assertTrue(bundle.getBoolean("isShowMore"));
        MetaDataUrlCreatorBean info = bundle.getParcelable("search_info");
        return info.getQ();
    }

    @Test
    public void homeLoadsVolumesAndIssuesAndOpensTheirArticles() throws Exception {
        HomeActivity home = openHome("12350");
        assertEquals("Journal of Applied Graphs", text(home, R.id.txt_journal_title));
        // The content has not been fetched yet, so no adapter exists until the service runs.
        assertNull(list(home).getExpandableListAdapter());
        runContentService();

        ExpandableListView list = list(home);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertNotNull(adapter);
        // Five groups: online-first, one topical collection, volumes 3 and 2, and a last group
        // whose checked child is a supplement issue.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("Online First Articles", group(list, 0));
        assertEquals("Topical Collection", group(list, 1));
        assertEquals("Graphs in Medicine", child(list, 1, 0));
        assertEquals("Volume 3 - 2 Issues (01/13 - 06/13)", group(list, 2));
        assertEquals("Issue 2 - June 2013", child(list, 2, 0));
        assertEquals("Issue 1 - January 2013", child(list, 2, 1));
        assertEquals("Volume 2 - 3 Issues (03/12 - 12/12)", group(list, 3));
        assertEquals("Issue 3 - 4 - December 2012", child(list, 3, 0));
        assertEquals("Issue 3 Supplement - November 2011", child(list, 4, 0));
        assertEquals(View.GONE, home.findViewById(R.id.content_progress).getVisibility());

        // Group 2, child 1 is Volume 3, Issue 1, so its query must start with the journal and
        // carry both numbers.
        Intent issueSearch = tapChild(home, 2, 1);
        String issue = query(issueSearch);
        assertTrue(issue, issue.startsWith("journalid:12350"));
        assertTrue(issue, issue.contains("volume:3") && issue.contains("issue:1"));
        // the result list shows that issue's article, with its download status from the database
        ArticleMetadataBean read = new ArticleMetadataBean();
        read.setDoi("10.1007/s12350-013-0007-8");
        // The database must be initialised before rows are written; the article is stored and
        // marked viewed before the result screen opens, so the row read back must carry
        // VIEWED_ARTICLE.
        SpringerDALAdapter.init(mApp);
        SpringerDALAdapter.insertDownloadArticle(read, "12350");
        SpringerDALAdapter.updateArticleStatus(read.getDoi(), ArticleMetadataBean.ArticleStatus.VIEWED_ARTICLE);
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, issueSearch).setup().get();
        ListView rows = (ListView) result.findViewById(android.R.id.list);
        // The search runs on a real thread, so waitFor polls until the list has a first item and
        // fails after 10 s.
        ArticleMetadataBean article = (ArticleMetadataBean) waitFor(
                () -> rows.getAdapter() == null || rows.getAdapter().getCount() == 0 ? null : rows.getItemAtPosition(0));
        assertEquals("Treewidth and Dynamic Programming", article.getTitle());
        assertEquals(ArticleMetadataBean.ArticleStatus.VIEWED_ARTICLE, article.getArticleStatus());
        assertTrue(query(tapChild(home, 0, 0)).contains("onlinefirst:true"));
        assertTrue(query(tapChild(home, 1, 0)).contains("topicalcollection:graphs-in-medicine"));
        // combined issue 3-4 lists issue 3
        String combined = query(tapChild(home, 3, 0));
        // Group 3, child 0 is issue 3 - 4, and its search asks for issue:3.
        assertTrue(combined, combined.contains("volume:2") && combined.contains("issue:3"));
    }

    @Test
    public void contentInTheIntentIsShownWithoutAskingTheServerAgain() throws Exception {
        HomeActivity home = openHome("40001");
        runContentService();
        // the next screen carries the content (BaseActivity.startActivity)
        Intent search = tapChild(home, 0, 0);
        Intent again = new Intent(mApp, HomeActivity.class);
        // Copies every extra of the search intent, including the content the first home passed on,
        // into a fresh home intent.
        again.putExtras(search.getExtras());
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        // The first home's request was already taken by runContentService, so any intent here
        // would come from the second home; null shows that home used the carried content.
        assertNull(shadowOf(mApp).getNextStartedService());
        // CNSS: one online-first article, no topical collection, volumes 8 and 7
        assertEquals(3, list(second).getExpandableListAdapter().getGroupCount());
        assertEquals("Online First Articles", group(list(second), 0));
        assertEquals("Volume 8 - 1 Issues (04/13 - 04/13)", group(list(second), 1));
        assertEquals("Issue 2 - August 2012", child(list(second), 2, 0));
    }

    @Test
    public void serverErrorShowsApiFailedAndClosesTheHome() throws Exception {
        RecordingHome home = openHome(RecordingHome.class, "12350");
        // Set after the screen is built and before the service runs, so the content request is the
        // one that fails.
        StubServer.setFailNext(true);
        runContentService();
        assertEquals(R.string.springer_api_failed, home.mErrorMessage);
        assertTrue(home.mFinishOnClose);
        // Checks that a dialog was still shown through the activity, with id 100.
        assertEquals(Integer.valueOf(100), shadowOf(home).getLastShownDialogId());
        assertNull(list(home).getExpandableListAdapter());
    }

    @Test
    public void noNetworkShowsNetworkFailed() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the home opens, so the connectivity check sees no network from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecordingHome home = openHome(RecordingHome.class, "12350");
        runContentService();
        assertEquals(R.string.network_failed, home.mErrorMessage);
    }

    @Test
    public void aboutShowsPublisherDescriptionSocietiesAndJournalInfo() throws Exception {
        Intent intent = new Intent(mApp, AboutUsActivity.class);
        intent.putExtra(BaseActivity.KEY_CURRENT_JOURNAL, journal("12350"));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();

        assertEquals("Official journal of the Society for Graph Theory", text(about, R.id.txt_springer_logo_title));
        ViewGroup publisher = (ViewGroup) about.findViewById(R.id.publishercontainer);
        assertEquals(1, publisher.getChildCount());
        assertEquals("Brironix Academic", text(publisher.getChildAt(0), R.id.title));
        LinearLayout journals = (LinearLayout) about.findViewById(R.id.journalcontainer);
        assertEquals(1, journals.getChildCount());
        assertTrue(text(journals, R.id.description).startsWith("The Journal of Applied Graphs publishes"));
        ViewGroup societies = (ViewGroup) about.findViewById(R.id.societycontainer);
        assertEquals(View.VISIBLE, about.findViewById(R.id.txt_publish_by).getVisibility());
        // Two society rows although about_us lists three; StartTest shows the third has
        // includeInAbout 0.
        assertEquals(2, societies.getChildCount());
        assertEquals("Society for Graph Theory", text(societies.getChildAt(0), R.id.title));
        assertEquals("International Sample Society", text(societies.getChildAt(1), R.id.title));
        // no facebook/twitter links in the data: the row of social buttons is hidden
        assertEquals(View.GONE, societies.getChildAt(0).findViewById(R.id.socialBtnContainer).getVisibility());

        // the journal info fills in when the content arrives (started here from a Home screen)
        assertEquals("", text(about, R.id.about_us_issn_desc));
        openHome("12350");
        // Running a home's content service fills in the About screen that is already open, without
        // rebuilding it.
        runContentService();
        assertEquals("Journal of Applied Graphs", text(about, R.id.about_us_info_title_desc));
        assertEquals("Volume 1 /2011 - Volume 3 /2013", text(about, R.id.about_us_info_coverage_desc));
        assertEquals("1234-5678 (Print) 1234-5679 (Online)", text(about, R.id.about_us_issn_desc));
        assertEquals("Brironix Academic", text(about, R.id.about_us_pub_desc));
    }

    @Test
    public void aboutFromHomeMenuShowsInfoAtOnce() throws Exception {
        HomeActivity home = openHome("12350");
        runContentService();
        // Building the options menu into a RoboMenu first gives clickMenuItem the about item to
        // find.
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(home));
        shadowOf(home).clickMenuItem(R.id.menu_about_us);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        // The ISSN is there right after setup, with no service run, because the intent from the
        // home carries the content.
        assertEquals("1234-5678 (Print) 1234-5679 (Online)", text(about, R.id.about_us_issn_desc));
        assertFalse(about.isFinishing());
        // the journal fragment also works when added to a container
        AboutJournalFragment added = new AboutJournalFragment();
        // The fragment is added to the activity's content frame and the transaction is run at
        // once, so its view exists for the check below.
        about.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
        about.getSupportFragmentManager().executePendingTransactions();
        assertEquals(about.findViewById(android.R.id.content), added.getView().getParent());
    }
}
