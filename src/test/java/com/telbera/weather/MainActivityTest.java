/*
 * Tests MainActivity end to end under Robolectric against ForecastServer. setUp resets the
 * server's answers and builds a fully started activity. Each test acts through the menu, the
 * settings screen or the graph's tap listener, then waits with settle before reading views, stored
 * files or the broadcast registry. Launcher also uses the static helpers, so they take the
 * activity or controller as arguments instead of using the fields.
 */
package com.telbera.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;
    MainActivity activity;

    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the answers and the request log are fresh and
        // the task executor is counting before onCreate runs.
        ForecastServer.start();
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume and makes the window visible, so the pages exist and
        // have run their startup code.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Grants the permission, puts the device at lat, lon and presses Refresh. */
    static void refreshAt(MainActivity activity, double lat, double lon) throws Exception {
        // Granted on the application, which the activity's permission check reads, so refresh goes
        // straight to the location lookup instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // refresh reads only the last known location, so setting it is enough to place the device.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Goes through onOptionsItemSelected, as a tap on the menu item would.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        ForecastServer.settle();
    }

    /** Opens Settings from the menu, switches the three units there and comes back. */
    static void switchUnits(ActivityController<MainActivity> controller) {
        shadowOf(controller.get()).clickMenuItem(R.id.settings);
        // Built from the intent the menu tap recorded, so the settings screen starts the way the
        // app started it.
        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // The main activity is paused and stopped while the settings change and is restarted
        // afterwards, so its lifecycle runs as when the user goes to Settings and back.
        controller.pause().stop();
        for (String key : new String[]{"temp_unit", "pressure_unit", "speed_unit"}) {
            CheckBoxPreference unit = (CheckBoxPreference) settings.findPreference(key);
            // Each unit is flipped from its current state, so calling this twice restores the
            // original units.
            unit.setChecked(!unit.isChecked());
        }
        controller.restart().resume();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text that the list's row at position shows in the view id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static CharSequence row(MainActivity activity, int list, int position, int id) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // A fresh holder of view type 0, bound to position, gives the row's text whether or not
        // that row is on screen. It fits only lists whose rows all use that view type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithThreePagesAndSaysThereIsNoSavedData() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Hourly", pager.getAdapter().getPageTitle(1));
        assertEquals(app.getString(R.string.no_previous_data), ShadowToast.getTextOfLatestToast());
        // All three pages show their banner before any data has been saved.
        for (int banner : new int[]{R.id.currentBanner, R.id.hourlyBanner, R.id.forecastBanner}) {
            assertEquals(View.VISIBLE, activity.findViewById(banner).getVisibility());
        }
    }

    @Test
    public void refreshSavesTheResponseAndFillsTheThreePages() throws Exception {
        refreshAt(activity, 48.5, 2.25);

        // One forecast request, with latitude and longitude joined by a comma in the path.
        assertEquals("[48.5,2.25]", ForecastServer.forecastRequests().toString());
        File dir = new File(Environment.getExternalStorageDirectory(), "Weather");
        assertEquals(ForecastServer.forecast, WeatherCommonMethods.loadSaved("currently"));
        assertEquals(49, new JSONObject(WeatherCommonMethods.loadSaved("hourly")).getJSONArray("data").length());
        assertEquals(8, new JSONObject(WeatherCommonMethods.loadSaved("daily")).getJSONArray("data").length());
        assertTrue(new File(dir, "daily").exists());

        // 68 °F converts to (68 − 32) × 5 / 9 = 20 °C, and the feels-like value of 50 °F converts
        // to 10 °C.
        assertEquals("20 °C", text(activity, R.id.weatherTemp));
        assertEquals("Feels like 10 °C", text(activity, R.id.feelsTemp));
        assertEquals("Drizzle", text(activity, R.id.weatherSummery));
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.weather_recycler);
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("Pressure", row(activity, R.id.weather_recycler, 5, R.id.weatherItemName));
        // Row 5 is pressure: 1013.2 mbar divided by 10 gives 101.32 kPa. Row 7 shows the bearing
        // of 90 degrees as E.
        assertEquals("101.32 kPa", row(activity, R.id.weather_recycler, 5, R.id.weatherItemValue));
        assertEquals("E", row(activity, R.id.weather_recycler, 7, R.id.weatherItemValue));

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.forecast_recycler);
        // Eight days arrive and seven cards show, with card i holding day i. Card 5 is day 5 at 55
        // °F, which is 12.78 °C.
        assertEquals(7, cards.getAdapter().getItemCount());
        assertEquals("Day 6", row(activity, R.id.forecast_recycler, 6, R.id.forecastSummaryTextView));
        assertEquals("12.78 °C", row(activity, R.id.forecast_recycler, 5, R.id.forecastTempTextView));

        GraphView graph = (GraphView) activity.findViewById(R.id.graph);
        assertEquals(2, graph.getSeries().size());
        // The first line ends at x 24, so it has 25 points starting from x 0.
        assertEquals(25, (int) graph.getSeries().get(0).getHighestValueX() + 1);
    }

    @Test
    public void offlineRefreshDownloadsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, download stops before the task starts, so the server sees no
        // request and no currently file is written.
        shadowOf(cm).setActiveNetworkInfo(null);
        refreshAt(activity, 48.5, 2.25);
        assertTrue(ForecastServer.requests.isEmpty());
        assertEquals(app.getString(R.string.no_network_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Weather/currently").exists());
    }

    @Test
    public void tappingAnHourlyPointAndTogglingTheDayFillTheCard() throws Exception {
        JSONObject response = new JSONObject(ForecastServer.forecast);
        // Dropping hour 48 leaves hours 0 to 47, so tomorrow's line ends on hour 47.
        response.getJSONObject("hourly").getJSONArray("data").remove(48);
        ForecastServer.forecast = response.toString();
        refreshAt(activity, 48.5, 2.25);
        GraphView graph = (GraphView) activity.findViewById(R.id.graph);
        // tomorrow's last point is hour 47, 87 °F
        assertEquals(30.56, graph.getSeries().get(1).getHighestValueY(), 0.01);

        tap(graph, 0, 0);
        assertEquals("Hour 0", text(activity, R.id.forecastSummaryTextView));
        tap(graph, 0, 5);
        assertEquals("Hour 5", text(activity, R.id.forecastSummaryTextView));
        CheckBox today = (CheckBox) activity.findViewById(R.id.checkBox);
        today.setChecked(false);
        // Unchecking today moves the card to the same x on tomorrow's line, so x 5 becomes hour 24
        // + 5 = 29.
        assertEquals("Hour 29", text(activity, R.id.forecastSummaryTextView));
        tap(graph, 0, 7); // today's line takes no taps now
        assertEquals("Hour 29", text(activity, R.id.forecastSummaryTextView));
        // Tomorrow's line starts at hour 24, so its x 0 is hour 24 and its x 11 is hour 35.
        tap(graph, 1, 0);
        assertEquals("Hour 24", text(activity, R.id.forecastSummaryTextView));
        tap(graph, 1, 11);
        assertEquals("Hour 35", text(activity, R.id.forecastSummaryTextView));
        today.setChecked(true);
        // Checking today again maps back: x 11 on tomorrow's line, hour 35, becomes hour 11, and
        // the card's date is START plus 11 hours.
        assertEquals("Hour 11", text(activity, R.id.forecastSummaryTextView));
        assertEquals(WeatherCommonMethods.getHourlyDateFormat(ForecastServer.START + 11 * 3600),
                text(activity, R.id.forecastDateTextView));
    }

    @Test
    public void aRecreatedActivityLeavesNoReceiversOfItsOldPages() throws Exception {
        // Reads LocalBroadcastManager's private receiver map so the registered receivers can be
        // counted.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app));
        int before = registered.size();
        controller.recreate();
        // The same count after recreate means the old pages unregistered as many receivers as the
        // new ones registered.
        assertEquals(before, registered.size());
        // controller.get now returns the new activity, which must still redraw on a download's
        // broadcast.
        refreshAt(controller.get(), 48.5, 2.25);
        assertEquals("20 °C", text(controller.get(), R.id.weatherTemp));
    }

    @Test
    public void theSettingsSwitchTheUnitsThePagesShow() throws Exception {
        refreshAt(activity, 48.5, 2.25);
        switchUnits(controller);
        ForecastServer.settle();

        // With all three units switched, values show as received: 68.0 °F, 1013.2 mbar, 10.0 mph,
        // and day 1's maximum of 51 °F.
        assertEquals("68.0 °F", text(activity, R.id.weatherTemp));
        assertEquals("1013.2 mbar", row(activity, R.id.weather_recycler, 5, R.id.weatherItemValue));
        assertEquals("10.0 mph", row(activity, R.id.weather_recycler, 6, R.id.weatherItemValue));
        assertEquals("51.0 °F", row(activity, R.id.forecast_recycler, 1, R.id.forecastTempTextView));
    }

    /**
     * Taps the point at x of the series as the graph does. The graph registers no touch area for
     * a line's first point, so the tap goes to the series' listener directly.
     */
    static void tap(GraphView graph, int series, int x) throws Exception {
        // The listener is a private field of the series and is reached by reflection.
        Field listener = BaseSeries.class.getDeclaredField("mOnDataPointTapListener");
        listener.setAccessible(true);
        Series<?> line = graph.getSeries().get(series);
        ((OnDataPointTapListener) listener.get(line)).onTap(line, new DataPoint(x, 0));
    }
}
