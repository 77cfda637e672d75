/*
 * Drives the login screen and its fragments under Robolectric against the stub server. It covers
 * the listed login methods, society login with blank, wrong and right credentials, institutional
 * login decided by the client address the stub reports, the purchase path, and the large-tablet
 * dialog. Fragments appear asynchronously, so the helpers poll with waitFor until a tagged
 * fragment is resumed and has a view, and until the methods' container has buttons. A successful
 * login is checked by assertRegistered against an expiry three months from now.
 */
package com.brironix.ui;

import static com.brironix.AppTestHelper.idle;
import static com.brironix.AppTestHelper.journal;
import static com.brironix.AppTestHelper.text;
import static com.brironix.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brironix.AppTestRunner;
import com.brironix.ncc.R;
import com.brironix.ui.phone.LoginActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import springer.journal.beans.AppMetadataBean;
import springer.journal.beans.SocietyInfoBean;
import springer.journal.utils.UtilsFunctions;
import stubserver.StubServer;

/** Login screen, society / institutional login, buying, the success screen; phone and large tablet. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    /**
     * The name expected after institutional login, both in the saved login method and in the
     * success screen's texts.
     */
    private static final String INSTITUTION = "Sample University Library";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Runs before and after each test, so a client address set by one test never reaches the next.
     */
    @Before
    @After
    public void reset() {
        StubServer.setClientAddress(null);
    }

    @Test
    public void societyLoginBlankWrongRightThenDeleteAndCancel() throws Exception {
        LoginActivity a = openLogin();
        AppMetadataBean meta = SpringerApplication.getInstance().getAppMatadataBean();
        // Four buttons in this order: buy with the in-app price, two society logins, then IP
        // authentication.
        assertEquals(Arrays.asList(a.getString(R.string.btn_buy_subscription, meta.getInAppPrice()), "SGT Society Login",
                "ISS Society Login", a.getString(R.string.btn_ip_authentication)), labels(methods(a)));

        click(methods(a), "SGT Society Login");
        SocietyLoginFragment slf = (SocietyLoginFragment) fragment(a.getSupportFragmentManager(), "SocietyLoginFragment");
        View v = slf.getView();
        // Only spaces in the username, with the password still empty, count as blank input and
        // give the toast without any request.
        type(v, R.id.editUsername, "  ");
        v.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.blank_username_and_password), ShadowToast.getTextOfLatestToast());

        type(v, R.id.editUsername, "member1");
        type(v, R.id.editPassword, "secret2");
        v.findViewById(R.id.btn_login).performClick();
        // The wrong password gives the login-failed dialog, and no expiry is stored (-1).
        closeFailedDialog(a, slf);
        assertEquals(-1, UtilsFunctions.getLoginExpirDate(a));

        type(v, R.id.editPassword, "secret1");
        v.findViewById(R.id.btn_login).performClick();
        LoginSuccessFragment lsf = (LoginSuccessFragment) fragment(a.getSupportFragmentManager(), "LoginSuccessFragment");
        assertRegistered(a, lsf.getView(), "SGT");

        // Deleting the registration returns to the four method buttons, clears the expiry and
        // restores the action-bar title.
        lsf.getView().findViewById(R.id.btnDeleteRegisteration).performClick();
        assertEquals(4, methods(a).getChildCount());
        assertEquals(-1, UtilsFunctions.getLoginExpirDate(a));
        assertEquals(a.getString(R.string.label_login_authentication), a.getSupportActionBar().getTitle());

        a.findViewById(R.id.btn_login_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void societyLoginStillRunningAfterAStopAndSendableAgainAfterARestoredProcess() throws Exception {
        // The controller is kept so the test can drive stop, start and state saving itself.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup();
        idle();
        click(methods(c.get()), "SGT Society Login");
        Fragment slf = fragment(c.get().getSupportFragmentManager(), "SocietyLoginFragment");
        try (ServerSocket slow = new ServerSocket(0)) { // takes the login request and does not answer
            // A 10-second timeout makes accept() throw rather than hang if the login request never
            // arrives.
            slow.setSoTimeout(10000);
            ((SocietyInfoBean) slf.getArguments().getParcelable(SocietyLoginFragment.ARG_SOCIETY_BEAN))
                    .setSocietyLoginUrl("http://127.0.0.1:" + slow.getLocalPort() + "/login");
            // The society bean in the fragment's arguments now points at the silent socket, so the
            // login click below connects there.
            type(slf.getView(), R.id.editUsername, "member1");
            type(slf.getView(), R.id.editPassword, "secret1");
            slf.getView().findViewById(R.id.btn_login).performClick();
            // The connection is held open without a reply until this try block ends, keeping the
            // request pending.
            try (Socket request = slow.accept()) {
                // After a stop and restart with the request still open, the button stays disabled,
                // so the stop neither cancelled the request nor reported a failure.
                c.pause().stop();
                idle();
                c.start().resume();
                idle();
                assertFalse(slf.getView().findViewById(R.id.btn_login).isEnabled()); // no answer yet, so no failure

                Bundle saved = new Bundle();
                // The state saved here is restored into a new activity, and there the login button
                // is enabled and relabelled txt_register_btn_tab.
                c.pause().stop().saveInstanceState(saved);
                LoginActivity b = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup(saved).get();
                TextView login = (TextView) fragment(b.getSupportFragmentManager(), "SocietyLoginFragment").getView()
                        .findViewById(R.id.btn_login);
                assertTrue(login.isEnabled());
                assertEquals(b.getString(R.string.txt_register_btn_tab), login.getText().toString());
            }
        }
    }

    @Test
    public void institutionalLoginOnlyFromInsideTheRangeAndRegistrationIsKept() throws Exception {
        // The stub reports this client address, which the institutional login refuses.
        StubServer.setClientAddress("127.0.0.1");
        LoginActivity a = openLogin();
        click(methods(a), a.getString(R.string.btn_ip_authentication));
        Fragment ilf = fragment(a.getSupportFragmentManager(), "InstitutionalLoginFragment");
        ilf.getView().findViewById(R.id.btn_login).performClick();
        closeFailedDialog(a, ilf);
        assertEquals(-1, UtilsFunctions.getLoginExpirDate(a));

        // With this address reported instead, the same button succeeds and the institution is
        // registered.
        StubServer.setClientAddress("10.20.7.9");
        ilf.getView().findViewById(R.id.btn_login).performClick();
        LoginSuccessFragment lsf = (LoginSuccessFragment) fragment(a.getSupportFragmentManager(), "LoginSuccessFragment");
        assertRegistered(a, lsf.getView(), INSTITUTION);
        lsf.getView().findViewById(R.id.btnDone).performClick();
        assertTrue(a.isFinishing());

        // a saved registration opens the success screen straight away
        LoginActivity again = openLogin();
        Fragment shown = fragment(again.getSupportFragmentManager(), "LoginSuccessFragment");
        assertRegistered(again, shown.getView(), INSTITUTION);
    }

    @Test
    public void buyingEndsInTheBillingErrorAndRegistersNothing() throws Exception {
        LoginActivity a = openLogin();
        Fragment laf = fragment(a.getSupportFragmentManager(), LoginAuthFragment.TAG);
        click(methods(a), a.getString(R.string.btn_buy_subscription,
                SpringerApplication.getInstance().getAppMatadataBean().getInAppPrice()));
        // The confirmation dialog lives in LoginAuthFragment's child fragment manager, not the
        // activity's.
        MessageDialogFragment confirm = waitFor(() -> dialogIn(laf.getChildFragmentManager()));
        // The negative button is the one that goes on to the purchase.
        confirm.getView().findViewById(R.id.btnNegative).performClick();
        idle();
        // The purchase ends in an alert whose message starts "Error: Error purchasing", and
        // neither the login nor the subscription expiry is stored.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith("Error: Error purchasing"));
        assertEquals(-1, UtilsFunctions.getLoginExpirDate(a));
        assertEquals(-1, UtilsFunctions.getInAppSubsExpirDate(a));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeTabletLogsInInsideTheDialog() throws Exception {
        SplashActivity.isSupportLogin = true;
        // The stub reports this address, and the institutional login below accepts it.
        StubServer.setClientAddress("192.0.2.44");
        MultiJournalActivity m = Robolectric.buildActivity(MultiJournalActivity.class).setup().get();
        // Builds the options menu into a RoboMenu so clickMenuItem can find menu_auth.
        m.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(m));
        shadowOf(m).clickMenuItem(R.id.menu_auth);
        LoginAuthTabletDialogFragment d = (LoginAuthTabletDialogFragment) fragment(m.getSupportFragmentManager(),
                LoginAuthTabletDialogFragment.TAG);
        // On a large tablet every login fragment sits in the dialog fragment's child manager.
        Fragment laf = fragment(d.getChildFragmentManager(), LoginAuthFragment.TAG);
        LinearLayout box = (LinearLayout) laf.getView().findViewById(R.id.loginComponentContainer);
        waitFor(() -> box.getChildCount() > 0 ? box : null);
        click(box, m.getString(R.string.btn_ip_authentication));
        Fragment ilf = fragment(d.getChildFragmentManager(), "InstitutionalLoginFragment");
        assertEquals(View.VISIBLE, d.getView().findViewById(R.id.btnBack).getVisibility());
        ilf.getView().findViewById(R.id.btn_login).performClick();
        Fragment lsf = fragment(d.getChildFragmentManager(), "LoginSuccessFragment");
        assertRegistered(m, lsf.getView(), INSTITUTION);
        assertEquals(INSTITUTION + " Registered", text(d, R.id.txtTitle));
        lsf.getView().findViewById(R.id.btnDone).performClick();
        // The Done button dismisses the dialog, so its tag disappears from the activity's manager.
        waitFor(() -> m.getSupportFragmentManager().findFragmentByTag(LoginAuthTabletDialogFragment.TAG) == null);
    }

    // ------------------------------------------------------------------ helpers

    private static LoginActivity openLogin() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
        // Runs queued main-looper work so the login fragments are in place before the test looks
        // for them.
        idle();
        return a;
    }

    private static Intent loginIntent() {
        return new Intent(SpringerApplication.getInstance(), LoginActivity.class)
                .putExtra(BaseActivity.KEY_CURRENT_JOURNAL, journal("40001")); // 12350 would add its society hint dialog
    }

    /** The login methods' buttons, once LoginAuthFragment shows them. */
    private static LinearLayout methods(LoginActivity a) throws Exception {
        return waitFor(() -> {
            Fragment laf = a.getSupportFragmentManager().findFragmentByTag(LoginAuthFragment.TAG);
            // The container is used only once LoginAuthFragment is resumed and has a view; before
            // that, null keeps waitFor polling.
            LinearLayout box = laf == null || !laf.isResumed() || laf.getView() == null ? null
                    : (LinearLayout) laf.getView().findViewById(R.id.loginComponentContainer);
            return box != null && box.getChildCount() > 0 ? box : null;
        });
    }

    private static List<String> labels(ViewGroup box) {
        List<String> labels = new ArrayList<String>();
        // Every child must be a TextView, or the cast throws ClassCastException.
        for (int i = 0; i < box.getChildCount(); i++) labels.add(((TextView) box.getChildAt(i)).getText().toString());
        return labels;
    }

    private static void click(ViewGroup box, String label) {
        int i = labels(box).indexOf(label);
        // On a missing label the failure message lists the labels that are present.
        assertTrue(label + " in " + labels(box), i >= 0);
        box.getChildAt(i).performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) ((ViewGroup) root.findViewById(id)).getChildAt(0)).setText(text);
    }

    private static void assertRegistered(Context c, View success, String method) {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 3);
        assertEquals(method, UtilsFunctions.getLoginMethod(c));
        // The stored expiry must be within 120000 ms (two minutes) of three months from now, which
        // allows for time passing during the test.
        assertTrue(Math.abs(UtilsFunctions.getLoginExpirDate(c) - expiry.getTimeInMillis()) < 120000);
        assertEquals(c.getString(R.string.txt_login_successfully_registered, method), text(success, R.id.txtTitle));
        // The expected date uses US month names in "MMMM dd, yyyy" form, computed from the same
        // three-month expiry.
        String date = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(expiry.getTime());
        assertEquals(c.getString(R.string.txt_registration_expire, date), text(success, R.id.txtExpireDate));
    }

    /** The login-failed dialog (BaseFragment.showAlertDialog), closed with its button. */
    private static void closeFailedDialog(LoginActivity a, Fragment from) throws Exception {
        // Looks in the fragment's child manager first, then the activity's, so the dialog is found
        // in either.
        MessageDialogFragment d = waitFor(() -> dialogIn(from.getChildFragmentManager(), a.getSupportFragmentManager()));
        assertEquals(a.getString(R.string.login_failed_dialog_title), text(d, R.id.title));
        d.getView().findViewById(R.id.btnPositive).performClick();
        // Waits until the dialog has left both managers before the test types again.
        waitFor(() -> dialogIn(from.getChildFragmentManager(), a.getSupportFragmentManager()) == null);
    }

    @SuppressWarnings("unchecked")
    private static MessageDialogFragment dialogIn(FragmentManager... managers) throws Exception {
        for (FragmentManager fm : managers) {
            // getDeclaredField sees only fields declared on the exact runtime class, so mAdded
            // must be declared on the concrete FragmentManager class, not a superclass.
            Field added = fm.getClass().getDeclaredField("mAdded");
            added.setAccessible(true);
            List<Fragment> list = (List<Fragment>) added.get(fm);
            // A manager with nothing added yet may hold null here, so it is skipped.
            if (list == null) continue;
            for (Fragment f : list) {
                if (f instanceof MessageDialogFragment && f.getView() != null) return (MessageDialogFragment) f;
            }
        }
        return null;
    }

    private static Fragment fragment(FragmentManager fm, String tag) throws Exception {
        return waitFor(() -> {
            Fragment f = fm.findFragmentByTag(tag);
            // A fragment counts only once it is resumed and has a view, so callers can use
            // getView() at once.
            return f != null && f.isResumed() && f.getView() != null ? f : null;
        });
    }
}
