/*
 * Runs MainActivity on the JVM under Robolectric with native graphics, so drawing yields real
 * pixels, and replays a list of user steps against it. Each step calls the same helpers the tests
 * use and then settle, so background downloads finish before the next step. Afterwards, show
 * captures each page and the open drawer as PNG files, and print walks the view tree for its
 * texts. The fake server is not started here, so downloads go wherever the app's address settings
 * point.
 */
package com.telbera.weather;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host: starts MainActivity under Robolectric as the device would, plays the
 * user's steps from -Dsteps, separated by | (here:LAT,LON presses Refresh at that place,
 * search:NAME, city:N taps the drawer's row N, cross:N deletes it, units switches the three units
 * on the settings screen), then writes a PNG of each page and of the drawer under target/ and
 * prints the texts they show. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Only the task executor is replaced, so that settle can tell when the app's work is done.
        ForecastServer.countTasks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawerList);
        // The pattern escapes | because split takes a regular expression. With no -Dsteps given,
        // one refresh at the default coordinates runs.
        for (String step : System.getProperty("steps", "here:48.8566,2.3522").split("\\|")) {
            // Takes the text after the first colon. For units, which has no colon, indexOf gives
            // -1 and value is the whole step.
            String value = step.substring(step.indexOf(':') + 1);
            System.out.println("> " + step);
            if (step.startsWith("here:")) {
                MainActivityTest.refreshAt(activity, Double.parseDouble(value.split(",")[0]),
                        Double.parseDouble(value.split(",")[1]));
            } else if (step.startsWith("search:")) {
                SavedCitiesTest.search(activity, value);
            } else if (step.startsWith("city:") || step.startsWith("cross:")) {
                // N counts from 1, so city:1 is the drawer's position 0. The row must already be
                // laid out for the layout manager to return it.
                View row = drawer.getLayoutManager().findViewByPosition(Integer.parseInt(value) - 1);
                (step.startsWith("city:") ? row : row.findViewById(R.id.crossIV)).performClick();
            } else if (step.equals("units")) {
                MainActivityTest.switchUnits(controller);
            }
            ForecastServer.settle();
            System.out.println("  title: " + activity.getTitle() + "; last message: " + ShadowToast.getTextOfLatestToast());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 0; page < 3; page++) {
            // Switched without animation so the page is in place when it is drawn.
            pager.setCurrentItem(page, false);
            Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
            show(activity, "page-" + page, pager.getAdapter().getPageTitle(page), fragment.getView());
        }
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        show(activity, "drawer", "Saved cities", drawer);
    }

    static void show(MainActivity activity, String file, CharSequence title, View view) throws Exception {
        // Settles first so that pending tasks and frames finish before the window is drawn.
        ForecastServer.settle();
        View decor = activity.getWindow().getDecorView();
        // The whole decor view is drawn, so the image also holds the action bar and any open
        // drawer. The target directory must already exist for the file to open.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + file + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + title + " (target/" + file + ".png)");
        print(view);
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. TextView subclasses such as buttons print too, and the
        // visibility check above hides a hidden view's whole subtree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
