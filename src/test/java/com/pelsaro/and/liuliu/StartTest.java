/*
 * Drives a launcher intent through the splash activity and advances the main looper's clock past
 * the splash delay. It then builds the activity the splash started and checks its bottom menu, its
 * home fragment and the page its WebView loaded. The static helpers lay the window out at a fixed
 * 1080 by 1920 size, walk the view tree depth first to collect visible texts, and render the same
 * tree into a PNG. find is public and returns the first match in that same depth-first order.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelsaro.and.liuliu.activity.index.OpenAdActivity;
import com.pelsaro.and.liuliu.fragment.TaskFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a user opens the app: the launcher's splash passes to the main screen. Also the README's start
 * command: it prints the screen's activity and visible texts and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsSplashThenMainScreenWithTabsAndTasksPage() throws Exception {
        // MAIN plus LAUNCHER gives the splash the same start intent a home screen sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        OpenAdActivity splash = Robolectric.buildActivity(OpenAdActivity.class, launch).setup().get();
        // idleFor runs every main-looper task due within four simulated seconds. The splash's
        // delayed move to MainActivity must fall inside that window, or getNextStartedActivity
        // returns null and the next line throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric only records the started intent, so the test replays it into a fresh
        // controller to get the real main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertEquals(4, nav.getMenu().size());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof TaskFragment);
        // find returns the first WebView in depth-first order, so with two WebViews in the layout
        // this checks the earlier one.
        WebView wv = (WebView) find(main.getWindow().getDecorView(), WebView.class);
        // contains rather than equals, so query parameters appended to the page URL don't break
        // the check.
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("tasks.html"));

        show(main);
    }

    /** Prints the activity on screen and its visible texts, and saves a screenshot under target/. */
    static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        // EXACTLY specs followed by a layout at the same bounds fix every view's size before
        // drawing, so the bitmap below matches the laid-out tree regardless of the emulated
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder("On screen: " + a.getClass().getName() + "\n");
        texts(root, sb);
        System.out.println(sb);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The relative path resolves against the working directory; FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is INVISIBLE or GONE prunes its whole subtree, because children of a hidden
        // parent are not drawn either.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels are printed; empty texts are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static View find(View v, Class<?> type) {
        // The view itself is tested before its children, and isInstance also matches subclasses,
        // so asking for View returns the root.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        // Null when nothing matches; the test casts and dereferences the result, so a missing
        // WebView fails there with a NullPointerException.
        return null;
    }
}
