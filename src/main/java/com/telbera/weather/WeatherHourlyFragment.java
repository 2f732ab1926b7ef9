/*
 * Shows a scrollable line graph of hourly temperatures for today and tomorrow, with a detail card
 * for one chosen hour and a banner ad. The saved hourly JSON is parsed into WeatherHourlyParser's
 * static arrays, and both the graph and the card read those arrays by index. updateGraph rebuilds
 * both series when the activity is created, on each resume while the saved file exists, and on
 * each local "HOURLY" broadcast. The checkbox chooses which day's series answers taps and which
 * day the card shows, and currentTouchedPosition carries the tapped hour between them.
 */
package com.telbera.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.io.File;

public class WeatherHourlyFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set by both generate methods, so it is already true when updateGraph checks it, and the
     * graph's series are replaced.
     */
    boolean newData = false;
    GraphView                   graphView;
    LineGraphSeries<DataPoint>  todayLineSeries;
    LineGraphSeries<DataPoint>  tomorrowLineSeries;
    String jsonResponse;
    /**
     * X position of the last tapped point, counted from 0 within its own day; readings for
     * tomorrow add 24 to it.
     */
    int currentTouchedPosition = 0;
    /**
     * Temperatures copied from the parser in hourly order, so index i holds hour i of the saved
     * data.
     */
    double[] hourlyData;
    CheckBox checkBox;
    TextView dayTitle;
    View divider;
    /**
     * Point count for tomorrow's series, set by generateData and read by generateNextData, so the
     * two must run in that order.
     */
    int secondSeriesSize;

    AdView  adView;
    AdRequest   adRequest;

    /**
     * Rebuilds the graph on each "HOURLY" local broadcast, using the context the broadcast passes
     * in.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Weather Today: ", "Update Graph requested");
            updateGraph(context);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lasts as long as the
        // fragment rather than only its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("HOURLY"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_hourly_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MobileAds.initialize(getActivity(), getString(R.string.hourly_banner));
        // Views are looked up through the activity, so the fragment's layout must already be part
        // of it; this callback runs after onCreateView.
        adView = (AdView)getActivity().findViewById(R.id.hourlyBanner);
        // One request is built here and reused by each later showAds call.
        adRequest = new AdRequest.Builder().build();

        divider = getActivity().findViewById(R.id.hourlyDivider);

        checkBox = (CheckBox)getActivity().findViewById(R.id.checkBox);
        graphView = (GraphView)getActivity().findViewById(R.id.graph);
        dayTitle = (TextView)getActivity().findViewById(R.id.textView);
        checkBox.setOnCheckedChangeListener(this);

        if (WeatherCommonMethods.isOnline(getActivity())) {
            showAds();
        }

        // updateGraph reads the saved hourly data, so it only runs when the file exists. Otherwise
        // the graph stays empty, and the checkbox and title keep their layout visibility.
        File hourlyFile = new File(Environment.getExternalStorageDirectory() + "/Weather/hourly");
        if (hourlyFile.exists()) {
            updateGraph(getActivity());
            fillCard(0);
        } else {
            Log.d("HOUR", "FILE NOT FOUND");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the check from onActivityCreated, so every resume redraws the graph and sets the
        // card back to index 0, while currentTouchedPosition keeps its value.
        File hourlyFile = new File(Environment.getExternalStorageDirectory() + "/Weather/hourly");
        if (hourlyFile.exists()) {
            updateGraph(getActivity());
            fillCard(0);
        }
    }

    public void updateGraph(final Context context) {

        // The saved text stays in jsonResponse because fillCard parses it again later.
        jsonResponse = WeatherCommonMethods.loadSaved("hourly");
        checkBox.setVisibility(View.VISIBLE);
        dayTitle.setVisibility(View.VISIBLE);

        // The parser keeps its results in static fields, so constructing it is enough, and every
        // later WeatherHourlyParser call reads this parse.
        new WeatherHourlyParser(jsonResponse);

        hourlyData = new double[WeatherHourlyParser.getArraySize()];

        for (int i = 0; i < WeatherHourlyParser.getArraySize(); i++) {
            hourlyData[i] = WeatherHourlyParser.getTempForIndex(i);
        }

        // generateData must run before generateNextData, because it sets the secondSeriesSize that
        // generateNextData uses.
        todayLineSeries = new LineGraphSeries<DataPoint>(generateData(hourlyData, context));
        tomorrowLineSeries = new LineGraphSeries<DataPoint>(generateNextData(hourlyData, context));

        tomorrowLineSeries.setColor(Color.RED);

        // Y labels get the temperature unit added, and x labels treat the value as an index into
        // the parser's times and print that hour.
        graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(){
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (!isValueX) {
                    return super.formatLabel(value, false) + WeatherCommonMethods.getTempUnitForGraph(context);
                } else {
                    return getValueX(value);
                }
            }
        });

        todayLineSeries.setTitle(context.getString(R.string.today));
        tomorrowLineSeries.setTitle(context.getString(R.string.tomorrow));

        // One-time setup, keyed on the legend still being hidden.
        if (!graphView.getLegendRenderer().isVisible()) {
            graphView.getLegendRenderer().setVisible(true);
            graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);

            graphView.getViewport().setScalable(true);
            graphView.getViewport().setScrollable(true);
        }

        // Removing all series first keeps earlier copies from staying on the graph after each
        // update.
        if (newData) {
            graphView.removeAllSeries();
            graphView.addSeries(todayLineSeries);
            graphView.addSeries(tomorrowLineSeries);
        }

        // A fixed x window from 0 to 11 shows twelve hours at once, and the scrolling enabled
        // above moves that window.
        graphView.getViewport().setMinX(0);
        graphView.getViewport().setMaxX(11);
        graphView.getViewport().setXAxisBoundsManual(true);

        graphView.setBackgroundColor(Color.rgb(0, 77, 64));

        todayLineSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                // Today's points respond only while the box is checked and tomorrow's only while
                // it is unchecked, so a tap always matches the day the card shows.
                if (checkBox.isChecked()) {
                    currentTouchedPosition = (int)dataPoint.getX();
                    dayTitle.setText(WeatherCommonMethods.getDateFormat(
                            WeatherHourlyParser.getDateForIndex(currentTouchedPosition)));
                    Log.d("Weather Today", String.valueOf(currentTouchedPosition));
                    fillCard((int)dataPoint.getX());
                }
            }
        });

        // Tomorrow's points are numbered from 0, so 24 is added to reach their position in the
        // hourly data, as generateNextData reads them.
        tomorrowLineSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (!checkBox.isChecked()) {

                    currentTouchedPosition = (int)dataPoint.getX();
                    dayTitle.setText(WeatherCommonMethods.getDateFormat(
                            WeatherHourlyParser.getDateForIndex(currentTouchedPosition+24)));
                    Log.d("Weather Today", String.valueOf(currentTouchedPosition+24));
                    fillCard((int)dataPoint.getX()+24);
                }
            }
        });

        graphView.getGridLabelRenderer().setHorizontalLabelsAngle(45);
        graphView.getGridLabelRenderer().setHorizontalAxisTitle(context.getString(R.string.time_string));
        graphView.getGridLabelRenderer().setVerticalAxisTitle(context.getString(R.string.temp_string));

        // The title treats the stored position as an index into today, whatever state the checkbox
        // is in.
        dayTitle.setText(WeatherCommonMethods.getDateFormat(
                WeatherHourlyParser.getDateForIndex(currentTouchedPosition)));

        // The ad is requested only while the banner is still hidden, so repeated updates do not
        // load it again after it shows.
        if (WeatherCommonMethods.isOnline(context) && adView.getVisibility() == View.GONE) {
            showAds();
        }
    }

    /**
     * Builds today's points from the first half of the data plus one extra point. With 48 hours,
     * arraySize is 24, points 0 to 24 take hours 0 to 24, and secondSeriesSize becomes 24. Each
     * temperature goes through getTempForGraph before it is plotted.
     */
    public DataPoint[] generateData(double[] hourlyData, Context context) {
        int arraySize = (WeatherHourlyParser.getArraySize()/2);
        Log.d("Weather Today", String.valueOf(WeatherHourlyParser.getArraySize()));

        secondSeriesSize = WeatherHourlyParser.getArraySize() - arraySize;

        DataPoint[] values = new DataPoint[arraySize+1];
        for (int i=0; i<arraySize+1; i++) {
            values[i] = new DataPoint(i, WeatherCommonMethods.getTempForGraph(context, hourlyData[i]));
        }

        newData = true;
        return  values;
    }

    /**
     * Builds tomorrow's points numbered from 0, one for each of secondSeriesSize hours. With 48
     * hours, points 0 to 23 take hours 24 to 47.
     */
    public DataPoint[] generateNextData(double[] hourlyData, Context context) {
        DataPoint[] values = new DataPoint[secondSeriesSize];
        // The second day's hours start at index 24 of the hourly data
        for (int i=0; i<secondSeriesSize; i++) {
            values[i] = new DataPoint(i, WeatherCommonMethods.getTempForGraph(context, hourlyData[i+24]));
        }

        newData = true;
        return  values;
    }

    /**
     * The x value is cut to an int and used directly as a parser index.
     */
    private String getValueX(double value) {
        return WeatherCommonMethods.getHourlyDateFormat(WeatherHourlyParser.getDateForIndex((int)value));
    }

    public void fillCard(int pos) {
        // Parses jsonResponse again so the static arrays match this fragment's data before index
        // pos is read; pos must be below the parsed array size.
        new WeatherHourlyParser(jsonResponse);

        // The card's views are looked up on the activity at each call rather than kept in fields.
        TextView forecastSummary = (TextView)getActivity().findViewById(R.id.forecastSummaryTextView);
        TextView forecastDate = (TextView)getActivity().findViewById(R.id.forecastDateTextView);
        TextView forecastTemp = (TextView)getActivity().findViewById(R.id.forecastTempTextView);
        TextView forecastFeelsLike = (TextView)getActivity().findViewById(R.id.forecastFeelsLikeTextView);
        ImageView forecastImageView = (ImageView)getActivity().findViewById(R.id.forecastImageView);
        TextView forecastPrecipIntensity = (TextView)getActivity().findViewById(R.id.forecastPrecipIntensityTextView);
        TextView forecastPrecipType = (TextView)getActivity().findViewById(R.id.forecastPrecipTypeTextView);
        TextView forecastPrecipProb = (TextView)getActivity().findViewById(R.id.forecastPrecipProbTextView);

        forecastSummary.setText(WeatherHourlyParser.getSummaryForIndex(pos));
        forecastDate.setText(WeatherCommonMethods.getHourlyDateFormat(WeatherHourlyParser.getDateForIndex(pos)));
        forecastTemp.setText(WeatherCommonMethods.getTempUnit(getActivity(), WeatherHourlyParser.getTempForIndex(pos)));
        forecastFeelsLike.setText(WeatherCommonMethods.getTempUnit(getActivity(), WeatherHourlyParser.getApparentTempForIndex(pos)));

        forecastImageView.setImageResource(WeatherCommonMethods.getIcon(getActivity(), WeatherHourlyParser.getIconForIndex(pos)));
        forecastPrecipIntensity.setText(WeatherCommonMethods.getPrecipIntense(getActivity(), WeatherHourlyParser.getPrecipIntenseForIndex(pos)));
        forecastPrecipType.setText(WeatherHourlyParser.getPrecipTypeForIndex(pos));
        // The probability arrives already formatted as a percentage string.
        forecastPrecipProb.setText(WeatherHourlyParser.getPrecipProbForIndex(pos));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Checked shows today's hour at currentTouchedPosition. Unchecked shifts the same position
        // by 24, to tomorrow's same hour, so position 3 maps to index 27.
        if (checked) {
            dayTitle.setText(WeatherCommonMethods.getDateFormat(
                    WeatherHourlyParser.getDateForIndex(currentTouchedPosition)));
            fillCard(currentTouchedPosition);
        } else {
            dayTitle.setText(WeatherCommonMethods.getDateFormat(
                    WeatherHourlyParser.getDateForIndex(currentTouchedPosition + 24)));
            fillCard(currentTouchedPosition + 24);
        }
    }

    /**
     * Uses adView and adRequest, which onActivityCreated sets, so it has to run after that
     * callback; it also makes the divider visible.
     */
    public void showAds() {
        divider.setVisibility(View.VISIBLE);

        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
    }

}
