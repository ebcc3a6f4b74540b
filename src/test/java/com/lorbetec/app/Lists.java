package com.lorbetec.app;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the list tests share: the main screen on a music folder, waiting for a list to load (on the io
 * scheduler, shown on the main thread) and reading a list as the user sees it.
 */
final class Lists {

    private Lists() {
    }

    static MusicMainActivity openMainScreen(File musicFolder) {
        // The panel's bars animate without end while music plays: frames come at their own times,
        // or else each idle of the looper would run the clock on until the music stops.
        ShadowChoreographer.setPaused(true);
        Device.useMusicFolder(musicFolder);
        Device.grantStoragePermissions();
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        idle(300);
        return main;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.call()) {
                idle(100);
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static RecyclerView list(Fragment fragment) {
        View view = fragment.getView();
        return view == null ? null : view.findViewById(R.id.list_datas);
    }

    /** The texts of the view with the id in each row on screen, in order (rows without one are skipped). */
    static List<String> texts(Fragment fragment, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(fragment);
        if (list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(textId);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    static List<String> names(Fragment fragment) {
        return texts(fragment, R.id.tv_name);
    }

    /** Waits until the list shows exactly these names, in this order. */
    static void waitForNames(Fragment fragment, List<String> expected) throws Exception {
        try {
            waitUntil("the list " + expected, () -> expected.equals(names(fragment)));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but the list shows " + names(fragment));
        }
    }

    /** Taps the row of the list that shows the name (on its card when it has one). */
    static void tapRow(Fragment fragment, String name, int viewId) {
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                View target = row.findViewById(viewId);
                (target != null ? target : row).performClick();
                idle(200);
                return;
            }
        }
        fail("no row " + name + " in " + names(fragment));
    }

    /** Taps the view of a dialog (or any view tree) that shows the text, through its clickable parent. */
    static boolean tapText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            idle(200);
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Fragment topDetail(MusicMainActivity main) {
        return main.detailFragments.get(main.detailFragments.size() - 1);
    }

    static boolean emptyStateShown(Fragment fragment) {
        View view = fragment.getView();
        return view != null && view.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE;
    }
}
