/*
 * Covers startup, the journal list and its menu, plus parsing of the shipped settings resources.
 * launch runs the splash until it starts its next screen, and the list tests then build that
 * screen from the captured intent; menus are built into a RoboMenu before items are looked up or
 * clicked. Some tests change application state first, such as SplashActivity.isSupportLogin or the
 * application's journal list, so the splash or list sees that change when it runs. The last test
 * reads springer_constants, about_us and springer_auth through their parsers, with no screen
 * involved.
 */
package com.brironix;

import static com.brironix.AppTestHelper.idle;
import static com.brironix.AppTestHelper.launch;
import static com.brironix.AppTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brironix.ncc.R;
import com.brironix.ui.HomeActivity;
import com.brironix.ui.MultiJournalActivity;
import com.brironix.ui.SplashActivity;
import com.brironix.ui.SpringerApplication;
import com.brironix.ui.phone.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

import springer.journal.beans.AboutUsInfoBean;
import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.AuthenticationBean;
import springer.journal.beans.JournalMatadataBean;
import springer.journal.beans.SocietyInfoBean;
import springer.journal.parsers.AboutUsInfoParser;
import springer.journal.parsers.AppMetadataParser;
import springer.journal.parsers.AuthXmlParser;
import stubserver.StubServer;

/** Launch, journal list, its menu, and the settings files behind them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private Application mApp;

    @Before
    public void setUp() {
        StubServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static JournalMatadataBean journalOf(Intent intent) {
        // Reads the journal a screen was told to open from the "current_journal" extra; null when
        // the intent has none.
        return intent.getParcelableExtra("current_journal");
    }

    @Test
    public void launchWithTwoJournalsShowsListLogosAndLoginMenu() throws Exception {
        // launch runs the splash and waits up to 10 s for the activity it starts; with two shipped
        // journals that is the list.
        Intent next = launch();
        assertEquals(MultiJournalActivity.class.getName(), next.getComponent().getClassName());
        // After launch the splash's static login flag is set. The check below reads
        // FLAG_NO_HISTORY from the splash's manifest entry through the package manager, not from a
        // running activity.
        assertTrue(SplashActivity.isSupportLogin);
        // Back from the next screen leaves the app instead of returning to the finished splash
        assertTrue((mApp.getPackageManager().getActivityInfo(new ComponentName(mApp, SplashActivity.class), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);

        MultiJournalActivity list = Robolectric.buildActivity(MultiJournalActivity.class, next).setup().get();
        // Runs queued main-looper work before the rows are counted; getChildCount counts row
        // views, not adapter items.
        idle();
        ListView listView = (ListView) list.findViewById(R.id.multijournal_list);
        assertEquals(2, listView.getChildCount());
        assertEquals("Journal of Applied Graphs", text(listView.getChildAt(0), R.id.journal_name));
        assertEquals("Clinical Notes in Sample Science", text(listView.getChildAt(1), R.id.journal_name));

        // three society logos in the first row, the publisher's in a second row, all real drawables
        LinearLayout cluster = (LinearLayout) list.findViewById(R.id.clusterContainer);
        // Two rows in the logo cluster: three society logos, then the publisher's logo on its own.
        assertEquals(2, cluster.getChildCount());
        LinearLayout first = (LinearLayout) cluster.getChildAt(0);
        assertEquals(3, first.getChildCount());
        assertEquals(1, ((LinearLayout) cluster.getChildAt(1)).getChildCount());
        for (int i = 0; i < 3; i++) {
            // A non-null drawable shows each logo resource was resolved.
            assertNotNull(((ImageView) first.getChildAt(i)).getDrawable());
        }
        assertNotNull(((ImageView) ((LinearLayout) cluster.getChildAt(1)).getChildAt(0)).getDrawable());

        // menu: search, downloads (badge hidden with no new download), about, login
        RoboMenu menu = new RoboMenu(list);
        // Builds the options menu into a RoboMenu so its items can be looked up.
        list.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.menu_search));
        assertNotNull(menu.findItem(R.id.menu_about_us));
        View badge = menu.findItem(R.id.menu_download).getActionView();
        // INVISIBLE, not GONE: the badge keeps its space while there is no new download.
        assertEquals(View.INVISIBLE, badge.findViewById(R.id.increment).getVisibility());
        assertNotNull(menu.findItem(R.id.menu_auth));
        // The login item starts LoginActivity, read back from the application's started-activity
        // queue.
        shadowOf(list).clickMenuItem(R.id.menu_auth);
        assertEquals(LoginActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // Tapping row 0 opens the first journal's home with that journal in the intent.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("12350", journalOf(home).getJournalID());
    }

    @Test
    public void launchWithOneJournalOpensItsHome() throws Exception {
        // Removing the second journal from the application's list before launch makes the splash
        // see a single journal, so it opens that home directly with isSingleJournal set.
        SpringerApplication.getInstance().getAppMatadataBean().getJournalMatadata().remove(1);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSingleJournal", false));
        assertEquals("12350", journalOf(next).getJournalID());
    }

    @Test
    public void journalTappedAfterGoingHomeFromAnotherJournalOpensTheTappedOne() {
        List<JournalMatadataBean> journals = SpringerApplication.getInstance().getAppMatadataBean().getJournalMatadata();
        Intent toHome = new Intent(mApp, HomeActivity.class).putExtra("current_journal", journals.get(0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // goHome may start more than one activity; the loop below drops other intents until the
        // list screen's turns up or the queue runs dry.
        home.goHome();
        Intent back = shadowOf(mApp).getNextStartedActivity();
        while (back != null && !MultiJournalActivity.class.getName().equals(back.getComponent().getClassName())) {
            back = shadowOf(mApp).getNextStartedActivity();
        }
        assertNotNull(back);

        MultiJournalActivity list = Robolectric.buildActivity(MultiJournalActivity.class, back).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.multijournal_list);
        // Position 1 is the second journal; the check is that the tapped row, not the journal the
        // home was opened with, decides which home starts.
        listView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("40001", journalOf(opened).getJournalID());
    }

    @Test
    public void noLoginMenuWhenLoginIsNotSupported() {
        // A static flag, set before the list is built, so its menu is made without the login item
        // while downloads remain.
        SplashActivity.isSupportLogin = false;
        MultiJournalActivity list = Robolectric.buildActivity(MultiJournalActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(list);
        list.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(menu.findItem(R.id.menu_auth));
        assertNotNull(menu.findItem(R.id.menu_download));
    }

    @Test
    public void shippedSettingsParse() {
        // Parses the XML resource directly, so the values come from the shipped file rather than
        // from the application's loaded copy.
        AppMetadataBean app = AppMetadataParser.parseAppMatadataXML(mApp.getResources().getXml(R.xml.springer_constants));
        assertEquals("META_KEY_1", app.getMetadataApikey());
        assertEquals("CASPER_1", app.getCasperValue());
        // In-app subscription is on, so the product, price and key fields must all be present.
        assertTrue(app.isInAppSubcription());
        assertNotNull(app.getInAppProductID());
        assertNotNull(app.getInAppPrice());
        assertNotNull(app.getInAppRSAKey());
        assertNotNull(app.getFlurryId());
        assertNotNull(app.getGaID());
        List<JournalMatadataBean> journals = app.getJournalMatadata();
        assertEquals(2, journals.size());
        JournalMatadataBean jag = journals.get(0);
        assertEquals("12350", jag.getJournalID());
        assertEquals("JAG", jag.getJournalShortName());
        assertEquals("http://localhost:8089/cover/12350.png", jag.getCoverImageUrl());
        assertEquals("Brironix Academic", jag.getPublisherBean().getTitle());
        // Descriptions keep their HTML tags through parsing.
        assertTrue(jag.getPublisherBean().getDesc().contains("<b>"));
        assertEquals("40001", journals.get(1).getJournalID());

        AboutUsInfoBean about = new AboutUsInfoParser().parseAboutUsXML(mApp.getResources().getXml(R.xml.about_us));
        assertTrue(about.getPublisher().getDesc().contains("<b>"));
        assertEquals(2, about.getJournalInfoBeanList().size());
        // About-us journal entries come in the same order as the journals, with matching titles.
        for (int i = 0; i < 2; i++) {
            assertEquals(journals.get(i).getJournalName(), about.getJournalInfoBeanList().get(i).getTitle());
        }
        List<SocietyInfoBean> societies = about.getSocietyInfoBeanList();
        assertEquals(3, societies.size());
        assertEquals("Society for Graph Theory", societies.get(0).getFullName());
        // includeInAbout is 1, 1 and 0 for the three societies, which is why HomeTest's About
        // screen shows two society rows.
        assertEquals(1, societies.get(0).getIncludeInAbout());
        assertEquals(1, societies.get(1).getIncludeInAbout());
        assertEquals(0, societies.get(2).getIncludeInAbout());
        assertTrue(societies.get(0).getDescription().contains("<b>"));

        AuthenticationBean auth = AuthXmlParser.parseAuthXml(mApp.getResources().getXml(R.xml.springer_auth));
        assertTrue(auth.isLoginTrue());
        assertEquals("http://localhost:8089/ipauth", auth.getIpAuthUrl());
        // the bean goes through a Bundle to the login fragments
        Parcel parcel = Parcel.obtain();
        // Writes the bean, rewinds to position 0 so reading starts at the first field, then
        // rebuilds it through CREATOR; recycle returns the parcel once the list is taken.
        auth.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        List<SocietyInfoBean> logins = AuthenticationBean.CREATOR.createFromParcel(parcel).getSocietyList();
        parcel.recycle();
        // All three societies survive the round trip.
        assertEquals(3, logins.size());
        SocietyInfoBean sgt = logins.get(0);
        assertEquals("SGT", sgt.getAbbreviatedName());
        assertTrue(sgt.isLoginAllowed());
        // The bracketed placeholders stay literal in the parsed post data.
        assertEquals("user=[username]&pass=[password]", sgt.getPostData());
        assertEquals("http://localhost:8089/login/SGT", sgt.getSocietyLoginUrl());
        assertEquals("SGT_AUTH", sgt.getAuthTokenName());
        assertEquals("ISS_TOKEN", logins.get(1).getAuthTokenName());
        // The third society is listed but does not allow login.
        assertFalse(logins.get(2).isLoginAllowed());
    }
}
