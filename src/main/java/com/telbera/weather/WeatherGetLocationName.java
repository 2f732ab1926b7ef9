/*
 * Looks up a place name for a coordinate pair off the UI thread and hands it to a
 * WeatherAddressInterface listener. doInBackground builds a reverse-geocoding request from the
 * first two parameters and returns the raw JSON text. onPostExecute then parses it on the UI
 * thread and calls the listener only if every step of the parse succeeds.
 */
package com.telbera.weather;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherGetLocationName extends AsyncTask<String, Void, String> {

    /**
     * The geocoding service's address: the system property "weather.geocoder" where it is set.
     */
    static String geocoderLink() {
        // Without the property, the built-in base address is used. The path and query are added in
        // doInBackground.
        return System.getProperty("weather.geocoder", "https://maps.googleapis.com/maps/api/geocode");
    }

    String api = null;
    InputStream is;
    URL url = null;
    HttpURLConnection httpConnection = null;
    Context context;
    String cityName = "";
    WeatherAddressInterface listener;

    public WeatherGetLocationName(Context context, WeatherAddressInterface listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected String doInBackground(String... params) {

        String jsonData = "";

        try {

            // params[0] and params[1] are each URL-encoded and joined with a comma as latlng, so
            // the task must be executed with at least two strings.
            api = geocoderLink() + "/json?latlng=" + URLEncoder.encode(params[0], "UTF-8") + ","
                    + URLEncoder.encode(params[1], "UTF-8") + "&sensor=true";

            url = new URL(api);

            httpConnection = (HttpURLConnection) url.openConnection();

            is = new BufferedInputStream(httpConnection.getInputStream());

            jsonData = WeatherCommonMethods.bufferedInputStreamToString(is);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // An IOException leaves this as "", which makes the parse in onPostExecute fail, so the
        // listener is not called.
        return jsonData;
    }

    @Override
    protected void onPostExecute(String jsonData) {
        super.onPostExecute(jsonData);

        try {

            // The first result's second address component (index 1) is taken as the city. If any
            // level is missing, a JSONException is thrown and the listener is skipped.
            JSONObject mainObject = new JSONObject(jsonData);
            JSONArray results = (JSONArray) mainObject.get("results");
            JSONObject resultsObject = results.getJSONObject(0);
            JSONArray addressComponents = resultsObject.getJSONArray("address_components");
            JSONObject cityObject = (JSONObject) addressComponents.get(1);

            cityName = cityObject.getString("short_name");

            listener.onAddressRetrieved(cityName);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }
}
