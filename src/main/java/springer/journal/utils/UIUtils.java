package springer.journal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.brironix.ui.tablet.AdvanceSearchActivity;

/**
 * Device checks used to pick phone or tablet screens.
 */
public class UIUtils {

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isXLargeTablet(Context context) {
        // Masks the size bits of screenLayout; true only for xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** Honeycomb or later on a large or extra large screen. */
    public static boolean isHoneycombLargeTablet(Context context) {
        // Uses the large size threshold, unlike isXLargeTablet. Always false before Honeycomb.
        return isHoneycomb() && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The advanced search screen; the same one on every device. */
    public static Class<? extends Activity> getAdvanceSearchActivityClass(Context context) {
        // context is not used.
        return AdvanceSearchActivity.class;
    }
}
