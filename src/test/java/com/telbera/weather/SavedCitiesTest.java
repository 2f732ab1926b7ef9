/*
 * Robolectric tests of the saved-city list: a downloaded place must be stored once in preferences
 * and shown once in the drawer, a tapped row must fetch its forecast again, its cross must delete
 * it, and a searched name must be geocoded and then downloaded. setUp starts ForecastServer before
 * building a fresh MainActivity for each test. Every action goes through refreshAt from
 * MainActivityTest or the search helper below, and ForecastServer.settle() is called before
 * anything is asserted.
 */
package com.telbera.weather;

import static com.telbera.weather.MainActivityTest.refreshAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedCitiesTest {

    MainActivity activity;
    RecyclerView drawer;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        ForecastServer.start();
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // before any test clicks them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = (RecyclerView) activity.findViewById(R.id.drawerList);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void aDownloadedPlaceIsNamedAndSavedOnce() throws Exception {
        // The fake server names this point Testville, which must become both the title and the
        // first saved city.
        refreshAt(activity, 48.5, 2.25);
        assertEquals("Testville", activity.getTitle());
        DrawerItemObject city = WeatherCommonMethods.readFromSharedPrefs(activity, "city_0");
        assertEquals("Testville", city.getCityName());
        // The first city gets id 0 and is stored under the key city_0.
        assertEquals(0, city.getCityId());
        // Coordinates are stored as strings, so the doubles 48.5 and 2.25 must come back as "48.5"
        // and "2.25".
        assertEquals("48.5", city.getLat());
        assertEquals("2.25", city.getLon());
        assertEquals(WeatherCommonMethods.getDateFormat(System.currentTimeMillis() / 1000L), city.getDate());
        // The id list ends every id with a comma: one city gives "0,", two give "0,1,".
        assertEquals("0,", WeatherCommonMethods.loadSaved("cityIds"));
        assertEquals(1, preferences.getInt(DrawerRecyclerAdapter.CITY_COUNT, 0));

        // The same coordinates again must not save the place a second time.
        refreshAt(activity, 48.5, 2.25);
        assertEquals(1, drawer.getAdapter().getItemCount());

        // Renaming the place lets the download at 10,20 count as a new city with id 1.
        ForecastServer.placeName = "Otherton";
        refreshAt(activity, 10, 20);
        assertEquals("0,1,", WeatherCommonMethods.loadSaved("cityIds"));
        assertEquals(2, preferences.getInt(DrawerRecyclerAdapter.CITY_COUNT, 0));
        assertEquals(2, drawer.getAdapter().getItemCount());
    }

    @Test
    public void aSavedCityIsDownloadedOnTapAndDeletedByItsCross() throws Exception {
        refreshAt(activity, 48.5, 2.25);
        // Cleared so that only the requests caused by the tap are checked.
        ForecastServer.requests.clear();
        // A different title shows that the tap set Testville again.
        activity.setTitle("elsewhere");

        drawer.getChildAt(0).performClick();
        ForecastServer.settle();
        // Exactly one forecast request, at the saved coordinates.
        assertEquals("[48.5,2.25]", ForecastServer.forecastRequests().toString());
        assertEquals("Testville", activity.getTitle());

        View cross = drawer.getChildAt(0).findViewById(R.id.crossIV);
        cross.performClick();
        cross.performClick(); // again while the row goes
        ForecastServer.settle();
        // Even after the double click, the count must be exactly 0.
        assertEquals(0, drawer.getAdapter().getItemCount());
        assertEquals(0, preferences.getInt(DrawerRecyclerAdapter.CITY_COUNT, 0));
        // A deleted key reads back as an object named "none" rather than null.
        assertEquals("none", WeatherCommonMethods.readFromSharedPrefs(activity, "city_0").getCityName());
        // Removing the last city also removes the ids file from external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Weather/cityIds").exists());
    }

    @Test
    public void searchingANameDownloadsTheWeatherThere() throws Exception {
        // A blank name must send no request at all, not even a geocoding one.
        search(activity, " ");
        assertTrue(ForecastServer.requests.isEmpty());
        // With the server's default search answer, this name leads to no forecast request.
        search(activity, "Nowhere");
        assertTrue(ForecastServer.forecastRequests().isEmpty());

        // One result whose geometry.location gives the coordinates to download.
        ForecastServer.search = "{\"results\":[{\"geometry\":{\"location\":{\"lat\":35.5,\"lng\":139.75}}}]}";
        search(activity, "Tokyo");
        assertTrue(ForecastServer.requests.contains("/geocode/json?address=Tokyo"));
        assertEquals("[35.5,139.75]", ForecastServer.forecastRequests().toString());
        assertEquals(1, drawer.getAdapter().getItemCount());
    }

    /** Types the name in the Search dialog and confirms it. */
    static void search(MainActivity activity, String name) throws Exception {
        // Clicking the menu item through the shadow opens the Search dialog.
        shadowOf(activity).clickMenuItem(R.id.search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling before returning lets callers assert on requests and the drawer straight away.
        ForecastServer.settle();
    }
}
