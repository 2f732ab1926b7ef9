/*
 * Holds the views of one forecast row, found once by id when the row is created, so a binder can
 * set text and images directly.
 */
package com.telbera.weather;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ForecastViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public so that code outside this class can fill each field for every bound forecast.
     */
    public TextView forecastSummary, forecastTemp, date, forecastPrecipType, forecastPrecipProb,forecastFeelsTemp,forecastPrecipIntense;
    public ImageView forecastImageView;

    public ForecastViewHolder(View v) {
        super(v);
        forecastImageView = (ImageView) v.findViewById(R.id.forecastImageView);
        forecastSummary = (TextView) v.findViewById(R.id.forecastSummaryTextView);
        forecastTemp = (TextView) v.findViewById(R.id.forecastTempTextView);
        forecastFeelsTemp = (TextView) v.findViewById(R.id.forecastFeelsLikeTextView);
        forecastPrecipIntense = (TextView) v.findViewById(R.id.forecastPrecipIntensityTextView);
        forecastPrecipType = (TextView) v.findViewById(R.id.forecastPrecipTypeTextView);
        forecastPrecipProb = (TextView) v.findViewById(R.id.forecastPrecipProbTextView);
        date = (TextView) v.findViewById(R.id.forecastDateTextView);
    }
}
