/*
 * Shows a seven-day forecast list read from a saved "daily" file, plus an ad banner when the
 * device is online. updateData rebuilds the list when the saved file exists at creation or resume,
 * and whenever a local "FORECAST" broadcast arrives. It runs the static WeatherForecastParser
 * first and then reads its per-index getters, so the parse must finish before the loop. Views are
 * looked up through the activity in onActivityCreated, and updateData relies on rv, adView and
 * dividerView having been set there.
 */
package com.telbera.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

public class WeatherForecastFragment extends Fragment {

    RecyclerView rv;
    String jsonResponse;
    AdView adView;
    AdRequest adRequest;
    View dividerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
        // fragment and not its view. The unregister must stay paired with this call to avoid
        // leaking the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("FORECAST"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_forecast_fragment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Initialises the ads library with the forecast_banner string before any ad request is
        // loaded.
        MobileAds.initialize(getActivity(), getString(R.string.forecast_banner));

        // Views are found through the activity rather than this fragment's view. This works
        // because onActivityCreated runs after onCreateView has inflated the layout into the
        // activity.
        rv = (RecyclerView) getActivity().findViewById(R.id.forecast_recycler);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(lm);


        adView = (AdView) getActivity().findViewById(R.id.forecastBanner);
        adRequest = new AdRequest.Builder().build();

        dividerView = getActivity().findViewById(R.id.forecastDivider);

        // When offline, the banner and divider stay as the layout declares them and a toast is
        // shown instead. updateData can still start the ads later.
        if (WeatherCommonMethods.isOnline(getActivity())) {
            showAds();
        } else {
            WeatherCommonMethods.showToast(getActivity(), getString(R.string.no_network_msg));
        }


        // The saved file's presence is the only check. Without it the list stays empty until a
        // broadcast triggers an update.
        File file = new File(Environment.getExternalStorageDirectory() + "/Weather/daily");

        if (file.exists()) {
            updateData(getActivity());
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Repeated here so the list picks up a file written while the fragment was paused.
        File file = new File(Environment.getExternalStorageDirectory() + "/Weather/daily");

        if (file.exists()) {
            updateData(getActivity());
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Weather Today: ", "Update Data requested");

            updateData(context);
        }
    };

    public void updateData(Context context) {
        // Reads the text saved under "daily". WeatherForecastParser expects it to have a top-level
        // "data" array.
        jsonResponse = WeatherCommonMethods.loadSaved("daily");

        // fills the parser's static forecast arrays
        new WeatherForecastParser(jsonResponse);

        ArrayList<WeatherForecastObject> forecast = new ArrayList<>();


        // Exactly seven days are built, matching the seven entries the parser fills. Temperatures
        // go through getTempUnit with the context passed in, which is either the broadcast's or
        // the activity's.
        for (int i = 0; i < 7; i++) {

            WeatherForecastObject f = new WeatherForecastObject
                    (
                            WeatherForecastParser.getIconForIndex(i),
                            WeatherForecastParser.getSummaryForIndex(i),
                            WeatherCommonMethods.getTempUnit(context, WeatherForecastParser.getTempForIndex(i)),
                            WeatherCommonMethods.getTempUnit(context, WeatherForecastParser.getApparentTempForIndex(i)),
                            WeatherForecastParser.getPrecipIntenseForIndex(i),
                            WeatherForecastParser.getPrecipTypeForIndex(i),
                            WeatherForecastParser.getPrecipProbForIndex(i),
                            WeatherForecastParser.getDateForIndex(i)
                    );
            forecast.add(f);
        }

        // Each update sets a new adapter instead of changing the old adapter's list.
        WeatherForecastAdapter adapter = new WeatherForecastAdapter(getActivity(), forecast);
        rv.setAdapter(adapter);

        // Ads are started here only when online and while the banner is still GONE, so a banner
        // that is already visible is not reloaded on every update.
        if (WeatherCommonMethods.isOnline(context) && adView.getVisibility() == View.GONE) {
            showAds();
        }
    }


    public void showAds() {

        // The divider and banner become visible together, before the request is sent.
        dividerView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
    }
}
