/*
 * Drives the app from one screen: a menu tap, a drawer row or a search result all end in download,
 * which checks the network and starts WeatherDownloadTask. That task stores the response and
 * broadcasts to the pages, then asks WeatherGetLocationName for the place name. The name comes
 * back through onAddressRetrieved, which retitles the screen and, for a new name, saves the place
 * and rebuilds the drawer through loadCities. namedLat and namedLon carry the coordinates across
 * that hand-off, and the cities list is shared with the drawer's adapter.
 */
package com.telbera.weather;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Holds the three pages and the drawer of saved cities, downloads the weather for a place and
 * names and saves that place.
 */
public class MainActivity extends FragmentActivity implements WeatherAddressInterface,
        OnRecyclerItemTouched, WeatherSearchInterface {

    /**
     * Request code matched in onRequestPermissionsResult to tell this request's answer from any
     * other.
     */
    private static final int LOCATION_REQUEST = 1;
    /**
     * One string resource per page, in page order. Its length is the page count, and getItem maps
     * position 0 to the current page, 1 to the hourly page and anything else to the forecast page,
     * so a fourth title would show a second forecast page.
     */
    private static final int[] PAGE_TITLES = {R.string.page_now, R.string.page_hourly, R.string.page_forecast};
    DrawerLayout drawerLayout;
    RecyclerView drawerList;
    // the saved cities, shared with the drawer's adapter, which removes the deleted ones
    ArrayList<DrawerItemObject> cities;
    // the place that WeatherGetLocationName is naming
    double namedLat, namedLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        // Must come after drawerList is found and given its layout manager, since loadCities sets
        // the drawer's adapter.
        loadCities();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // All three pages exist from the start, so each one receives its broadcasts.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new WeatherCurrentFragment();
                } else if (position == 1) {
                    return new WeatherHourlyFragment();
                }
                return new WeatherForecastFragment();
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        // The up arrow this shows arrives as android.R.id.home in onOptionsItemSelected, which
        // opens the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.refresh:
                refresh();
                return true;
            case R.id.search:
                showSearch();
                return true;
            case R.id.settings:
                startActivity(new Intent(this, WeatherSettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the weather at the device's last known location, asking for the permission first
     * where it is not granted.
     */
    public void refresh() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for fine and coarse location together and stops. The answer arrives in
            // onRequestPermissionsResult, which calls refresh again once it is granted, so this
            // method is entered a second time rather than waiting here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only enabled providers are tried, in the order the location manager lists them, and the
        // first with a cached fix wins. No fresh fix is requested, so a device with no cached fix
        // gets the no-location message.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                download(location.getLatitude(), location.getLongitude());
                return;
            }
        }
        WeatherCommonMethods.showToast(this, getString(R.string.no_location_msg));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, the fine-location answer since it was requested first;
        // an empty array means the request was interrupted and nothing happens.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refresh();
        }
    }

    public void showSearch() {
        final EditText field = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.search)
                .setView(field)
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that a name of only spaces counts as empty and starts no
                        // search.
                        String name = field.getText().toString().trim();
                        if (!name.isEmpty()) {
                            // The activity is the search listener, so a found place comes back
                            // through onSearchCompleted.
                            new WeatherSearchLocation(MainActivity.this).execute(name);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onSearchCompleted(double[] data) {
        // data holds latitude at index 0 and longitude at index 1, the order WeatherSearchLocation
        // builds.
        download(data[0], data[1]);
    }

    @Override
    public void onRecyclerItemTouched(double lat, double lon, String cityName) {
        drawerLayout.closeDrawers();
        // The saved name shows at once; onAddressRetrieved sets the title again when the
        // download's place name is found.
        setTitle(cityName);
        download(lat, lon);
    }

    public void download(double lat, double lon) {
        // Checked before any task starts, so offline there is no download, no stored file and no
        // broadcast.
        if (!WeatherCommonMethods.isOnline(this)) {
            WeatherCommonMethods.showToast(this, getString(R.string.no_network_msg));
            return;
        }
        // The coordinates are boxed into the task's Double varargs and read back as params[0] and
        // params[1].
        new WeatherDownloadTask().execute(lat, lon);
    }

    /**
     * Saves the response as the three files the pages read, tells the pages to redraw and has the
     * place named. An empty response (network error) saves and sends nothing.
     */
    class WeatherDownloadTask extends AsyncTask<Double, Void, String> {
        /**
         * Copied in doInBackground so that onPostExecute, on the main thread, knows which place
         * the response was for.
         */
        double lat, lon;

        @Override
        protected String doInBackground(Double... params) {
            lat = params[0];
            lon = params[1];
            String json = WeatherCurrentJsonParser.getJSON(String.valueOf(lat), String.valueOf(lon));
            // Files are written only for a non-empty response, so a failed download keeps the
            // previous data on disk.
            if (!json.isEmpty()) {
                WeatherCurrentJsonParser parser = new WeatherCurrentJsonParser(json);
                // The full response is stored as currently, while daily and hourly hold only their
                // sub-objects, so each page reads a file shaped for it.
                WeatherCommonMethods.writeToStorage("currently", json);
                WeatherCommonMethods.writeToStorage("daily", parser.getDailyObject().toString());
                WeatherCommonMethods.writeToStorage("hourly", parser.getHourlyObject().toString());
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            if (json.isEmpty()) {
                return;
            }
            // Sent only after all three files are written, so every receiver reads the new data.
            // Each action string reaches only receivers registered for that same action.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
            broadcastManager.sendBroadcast(new Intent("NOW"));
            broadcastManager.sendBroadcast(new Intent("FORECAST"));
            broadcastManager.sendBroadcast(new Intent("HOURLY"));
            // Kept on the activity because onAddressRetrieved receives only the name and needs
            // these coordinates to save the city.
            namedLat = lat;
            namedLon = lon;
            // The activity is passed as both arguments, and the name comes back through
            // onAddressRetrieved.
            new WeatherGetLocationName(MainActivity.this, MainActivity.this)
                    .execute(String.valueOf(lat), String.valueOf(lon));
        }
    }

    /**
     * Shows the name as the title and saves the place as a city, unless a saved city has that name.
     */
    @Override
    public void onAddressRetrieved(String cityName) {
        // The title is set even when the name is already saved; in that case the loop returns
        // before anything is written.
        setTitle(cityName);
        // Example: saved ids 0 and 2 give the new id 3; with no saved cities the id stays 0.
        int id = 0;
        for (DrawerItemObject city : cities) {
            if (city.getCityName().equals(cityName)) {
                return;
            }
            // the count drops on delete, so a new id is one more than the largest
            id = Math.max(id, city.getCityId() + 1);
        }
        // Seconds since the epoch, the unit both date formatters are given here.
        long now = System.currentTimeMillis() / 1000L;
        // Each city lives in its own preferences file named by its id, for example city_3, and
        // position stores that same id.
        getSharedPreferences("city_" + id, MODE_PRIVATE).edit()
                .putString("city", cityName)
                .putString("date", WeatherCommonMethods.getDateFormat(now))
                .putString("time", WeatherCommonMethods.getHourlyDateFormat(now))
                .putInt("position", id)
                .putString("lat", String.valueOf(namedLat))
                .putString("lon", String.valueOf(namedLon))
                .apply();
        // Appends the id to the comma-separated list, so 0,2, becomes 0,2,3,; loadCities reads
        // this list back.
        WeatherCommonMethods.writeToStorage("cityIds", WeatherCommonMethods.loadSaved("cityIds") + id + ",");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The count in the default preferences rises by one per saved city, starting from 0 when
        // it was never set.
        int cityCount = sharedPreferences.getInt(DrawerRecyclerAdapter.CITY_COUNT, 0);
        sharedPreferences.edit().putInt(DrawerRecyclerAdapter.CITY_COUNT, cityCount + 1).apply();
        // Rebuilds the list and the drawer's adapter so that the new city appears.
        loadCities();
    }

    /**
     * Lists the cities whose ids the cityIds file holds.
     */
    public void loadCities() {
        cities = new ArrayList<>();
        // split drops trailing empty strings, and the check skips any other empty piece, such as
        // one from doubled commas or an empty list, so 0,2,3, yields three cities.
        for (String savedId : WeatherCommonMethods.loadSaved("cityIds").split(",")) {
            if (!savedId.isEmpty()) {
                // Each id names a preferences file, such as city_0, written by onAddressRetrieved.
                cities.add(WeatherCommonMethods.readFromSharedPrefs(this, "city_" + savedId));
            }
        }
        // A fresh adapter is built on every load, so the drawer never keeps rows from the previous
        // list.
        drawerList.setAdapter(new DrawerRecyclerAdapter(this, cities, this));
    }
}
