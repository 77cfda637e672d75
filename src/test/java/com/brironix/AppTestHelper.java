package com.brironix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brironix.ui.SplashActivity;
import com.brironix.ui.SpringerApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import springer.journal.beans.JournalMatadataBean;

/** What the test classes (and AppLauncher) share: running the main looper, waiting, reading texts, the shipped journals. */
public final class AppTestHelper {

    private AppTestHelper() {
    }

    public static void idle() {
        // Runs the main-looper tasks due now. It does not wait for work on other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition gives a value other than null or false (background tasks run on real
     * threads), for up to 10 s, and returns that value.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // Checks every 20 ms. One more check runs after the deadline passes, before the wait times
        // out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T value = condition.call();
            // FALSE counts as "not yet", so a Callable<Boolean> works. Any other non-null value
            // ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the splash screen until it opens the next screen (it waits 1.5 s on a worker thread). */
    public static Intent launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash ends by starting the next activity, and that started intent is returned.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The text of the TextView with this id under root, or null when there is none. */
    public static String text(View root, int id) {
        // A view with this id that is not a TextView throws ClassCastException.
        TextView t = root == null ? null : (TextView) root.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    /** The journal of springer_constants.xml with this id. */
    public static JournalMatadataBean journal(String id) {
        for (JournalMatadataBean bean : SpringerApplication.getInstance().getAppMatadataBean().getJournalMatadata()) {
            // Throws instead of returning null, so an unknown id fails the test at once.
            if (bean.getJournalID().equals(id)) {
                return bean;
            }
        }
        throw new AssertionError("no journal " + id);
    }
}
