package stubs.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import stubs.server.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; run by the README's command, "mvn -B -Pstart test"): starts the
 * backend replacement and prosody, then does what Android does on a tap on the app's icon in
 * Robolectric. The application named in the manifest has been created (onCreate) before this
 * runs; the launcher activity is resolved from the manifest's MAIN/LAUNCHER filter and started.
 * After letting the app work for a while (-Dstart.seconds, 15 by default) it saves what the screen
 * shows as target/start/screen.png and the visible views as target/start/views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Before the application is created, as the backend is up before the app is opened. */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServices services = new AppServices(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        try {
            Robolectric.buildActivity(launcher, launch).setup();
            long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 15);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (System.currentTimeMillis() < end) {
                // Real time for the network and background threads, the same time on the app's clock.
                Thread.sleep(100);
                services.deliverStarted();
                main.idleFor(Duration.ofMillis(100));
            }
        } catch (Throwable crash) {
            // Where Android would end the app, the start still shows what the screen showed.
            System.out.println("[start] the app crashed:");
            crash.printStackTrace(System.out);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        save(dir);
    }

    /** Draws every window (activity, then dialogs and pop-ups on top) into one picture, and dumps their views. */
    private static void save(File dir) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        int width = 0, height = 0;
        for (String name : names) {
            View root = windows.getRootView(name);
            width = Math.max(width, root.getRootView().getWidth());
            height = Math.max(height, root.getRootView().getHeight());
        }
        Bitmap screen = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        try (PrintWriter dump = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            for (String name : names) {
                View root = windows.getRootView(name);
                if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) continue;
                // A dialog's window sits where its gravity puts it (centred, mostly), over a dim.
                Rect place = new Rect(0, 0, root.getWidth(), root.getHeight());
                if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                    if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                    }
                    if (lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                        Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height), place);
                    }
                }
                canvas.save();
                canvas.translate(place.left, place.top);
                root.draw(canvas);
                canvas.restore();
                dump.println("window " + name);
                dump(root, "  ", dump);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] saved " + new File(dir, "screen.png").getAbsolutePath() + " and views.txt");
    }

    private static void dump(View v, String indent, PrintWriter out) {
        if (!v.isShown()) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) line.append(" \"").append(t.getText()).append('"');
            else if (t.getHint() != null) line.append(" hint \"").append(t.getHint()).append('"');
        }
        if (v instanceof WebView && ((WebView) v).getUrl() != null) line.append(" url ").append(((WebView) v).getUrl());
        if (v.getContentDescription() != null) line.append(" desc \"").append(v.getContentDescription()).append('"');
        out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
