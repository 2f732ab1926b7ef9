/*
 * Shows current conditions read from the saved "currently" file in the Weather folder, refreshing
 * whenever a local NOW broadcast arrives or the fragment resumes. Each refresh parses the JSON,
 * fills the header views, rebuilds the list adapter with nine formatted values and then broadcasts
 * HOURLY. Views are looked up in onActivityCreated, so updateData must not run before it. A banner
 * ad is loaded while the device is online.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class WeatherCurrentFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView summeryTV, lastUpdateTV, tempTV, feelsTV;
    private ImageView iconImageView;
    AdRequest request;
    AdView adView;
    View dividerView;
    /**
     * Any NOW broadcast triggers a full reload from storage; the intent's extras are not read.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData(context);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
        // fragment rather than its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter("NOW"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_current_fragment,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initializes Mobile Ads with the id in R.string.current_banner before any ad request is
        // built.
        MobileAds.initialize(getActivity(), getActivity().getResources().getString(R.string.current_banner));
        // Views are found through the activity, so these ids must be unique across the activity's
        // whole layout.
        adView = (AdView) getActivity().findViewById(R.id.currentBanner);
        request = new AdRequest.Builder().build();
        summeryTV = (TextView) getActivity().findViewById(R.id.weatherSummery);
        tempTV = (TextView) getActivity().findViewById(R.id.weatherTemp);
        lastUpdateTV = (TextView) getActivity().findViewById(R.id.weatherLastUpdated);
        iconImageView = (ImageView) getActivity().findViewById(R.id.weatherIcon);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.weather_recycler);
        feelsTV = (TextView) getActivity().findViewById(R.id.feelsTemp);
        dividerView = getActivity().findViewById(R.id.forecastDivider);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Loads saved data only when an earlier fetch left a file. Otherwise the views keep their
        // layout defaults.
        File file = new File(Environment.getExternalStorageDirectory()+"/Weather/currently");
        if (file.exists()) {
            updateData(getActivity());
        }
        // Offline starts skip the banner, and setSavedValues may load it later.
        if(WeatherCommonMethods.isOnline(getActivity()))
        showAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so data written while paused appears. With no saved file, a
        // toast tells the user instead.
        File file = new File(Environment.getExternalStorageDirectory()+"/Weather/currently");
        if (file.exists())
            updateData(getActivity());
        else {

            WeatherCommonMethods.showToast(getActivity(), getActivity().getString(R.string.no_previous_data));
        }
    }



    /**
     * loadSaved returns empty text when the file is missing, and that text is passed on to
     * setSavedValues unchanged.
     */
    public void updateData(Context context) {
        String json = WeatherCommonMethods.loadSaved("currently");
        setSavedValues(json,context);

    }

    public void setSavedValues(String json,Context context) {
WeatherCurrentJsonParser parser = new WeatherCurrentJsonParser(json,true);


        // getIcon gives 0 for unknown names, and setBackgroundResource(0) clears the background.
        iconImageView.setBackgroundResource(WeatherCommonMethods.getIcon(context, parser.getIconName()));
        tempTV.setText(WeatherCommonMethods.getTempUnit(context, parser.getTempareture()));
        // Temperature, apparent temperature and dew point all go through getTempUnit, so they
        // share the temp_unit setting.
        String feels=context.getResources().getString(R.string.feels) + WeatherCommonMethods.getTempUnit(context, parser.getApparentTempareture());
        feelsTV.setText(feels);
        summeryTV.setText(parser.getCurrentSummery());

        String lastTime =  context.getResources().getString(R.string.last_update) + WeatherCommonMethods.getLastUpdatedStatus(parser.getLastUpdateTime());
        lastUpdateTV.setText(lastTime);

        String precipInten = parser.getPrecipIntensity(context);
        String precipProb = parser.getPrecipProbability();
        String precipType = parser.getPrecipType();
        String humidity = parser.getHumidity();
        String dewpoint = WeatherCommonMethods.getTempUnit(context, parser.getDewPoint());
        String pressure = WeatherCommonMethods.getPressureUnit(context, parser.getPressure());
        String speed = WeatherCommonMethods.getWindSpeedUnit(context, parser.getWindSpeed());
        String bearing = WeatherCommonMethods.getWindBearing(parser.getWindBearing());
        String cloudy = parser.getCloudCover();
        // The order must match R.array.weather_item_names, because the adapter pairs labels and
        // values by index.
        String[] values = {precipInten, precipProb, precipType, humidity, dewpoint, pressure, speed,
                bearing, cloudy};
        // A new adapter on each refresh replaces the whole list rather than updating rows.
        WeatherCurrentAdapter weatherCurrentAdapter = new WeatherCurrentAdapter(context, values);
        recyclerView.setAdapter(weatherCurrentAdapter);
        // Loads the banner only while it is still GONE. An ad skipped while offline then appears
        // on a later refresh, and a visible one is not reloaded.
        if(WeatherCommonMethods.isOnline(context) && adView.getVisibility()==View.GONE)
        showAds();

// Sent after the current values are shown, telling HOURLY listeners that fresh saved data is
// available.
LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("HOURLY"));

    }

    public void showAds() {
        dividerView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(request);
    }
}
