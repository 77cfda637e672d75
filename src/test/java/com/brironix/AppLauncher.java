package com.brironix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start of the app (not a test; its name keeps it out of the normal test run):
 * {@code mvn -B test -Dtest=AppLauncher [-Ddevice=tablet]}.
 * Starts the stand-in server, launches the splash screen as a phone (or a large tablet), follows the
 * screen it opens, prints that screen's name and texts and writes a picture of it to target/.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Started before the splash so the screens it opens can reach the server.
        StubServer.start();
        String device = System.getProperty("device", "phone");
        if ("tablet".equals(device)) {
            // Set before any activity is built, so the whole run uses the tablet resources.
            RuntimeEnvironment.setQualifiers("xlarge-land");
        }
        Application app = RuntimeEnvironment.getApplication();

        Intent next = AppTestHelper.launch();

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        // Run the services the screen starts (journal content) and let images and results arrive
        for (int i = 0; i < 40; i++) {
            // Each round runs at most one started service. 40 rounds with a 100 ms sleep give
            // about 4 s in all.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> sc = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                // No flags, start id 1.
                Robolectric.buildService(sc, service).create().startCommand(0, 1);
            }
            AppTestHelper.idle();
            // The real sleep lets worker threads finish. idle() only runs the main looper.
            Thread.sleep(100);
        }

        System.out.println("SCREEN " + activity.getClass().getName() + " (" + device + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Uses the decor view's laid-out size. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", "screen-" + activity.getClass().getSimpleName() + "-" + device + ".png");
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("PICTURE " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint is printed only when the text is empty.
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + " (hint): " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
