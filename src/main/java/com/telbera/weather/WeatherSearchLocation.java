/*
 * Runs one place-name search off the main thread. doInBackground fetches the geocoder's reply from
 * the address that WeatherGetLocationName.geocoderLink gives. onPostExecute then takes the first
 * result's coordinates on the main thread and calls the listener with latitude then longitude.
 */
package com.telbera.weather;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes a place name and hands {latitude, longitude} of the first result to the listener.
 */
public class WeatherSearchLocation extends AsyncTask<String, Void, String> {

    WeatherSearchInterface listener;

    public WeatherSearchLocation(WeatherSearchInterface listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // URLEncoder encodes the name for a query string, so New York is sent as New+York.
            // Only IOException is caught, which also covers a malformed URL.
            URL url = new URL(WeatherGetLocationName.geocoderLink() + "/json?address="
                    + URLEncoder.encode(params[0], "UTF-8"));
            return WeatherCommonMethods.bufferedInputStreamToString(new BufferedInputStream(url.openStream()));
        } catch (IOException e) {
            e.printStackTrace();
            // empty on network error: onPostExecute then makes no callback
            return "";
        }
    }

    @Override
    protected void onPostExecute(String jsonData) {
        super.onPostExecute(jsonData);

        try {

            // An empty answer or no results end in a JSONException, and no callback is made.
            JSONObject location = new JSONObject(jsonData).getJSONArray("results").getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location");

            // lat goes to index 0 and lng to index 1, the order onSearchCompleted reads.
            listener.onSearchCompleted(new double[]{location.getDouble("lat"), location.getDouble("lng")});

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
