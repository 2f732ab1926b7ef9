/*
 * Turns a list of WeatherForecastObject values into forecast_card rows in a RecyclerView. Each
 * object already holds formatted text, except the precipitation intensity and the icon name. At
 * bind time these two are turned into a label and a drawable resource through
 * WeatherCommonMethods, using the stored context.
 */
package com.telbera.weather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

public class WeatherForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {

    private Context context;
    private ArrayList<WeatherForecastObject> forecast;

    public WeatherForecastAdapter(Context context, ArrayList<WeatherForecastObject> forecast) {
        this.context = context;
        this.forecast = forecast;
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the card itself. parent is still
        // passed so the card's layout params are resolved against it.
        View v = LayoutInflater.from(context).inflate(R.layout.forecast_card, parent, false);
        return new ForecastViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {

        WeatherForecastObject singleForecast = forecast.get(position);

        holder.forecastImageView.setImageResource(WeatherCommonMethods.getIcon(context, singleForecast.getIconName()));
        holder.forecastSummary.setText(singleForecast.getSummary());
        holder.forecastTemp.setText(singleForecast.getTemp());
        // Locale.US only controls how the format is applied. The output is the localised "feels"
        // string, a space, and then the stored value.
        holder.forecastFeelsTemp.setText(String.format(Locale.US, "%s %s", context.getString(R.string.feels), singleForecast.getFeelsTemp()));
        holder.forecastPrecipIntense.setText(WeatherCommonMethods.getPrecipIntense(context, singleForecast.getPrecipIntense()));
        holder.forecastPrecipType.setText(singleForecast.getPrecipType());
        holder.forecastPrecipProb.setText(singleForecast.getPrecipProb());
        holder.date.setText(singleForecast.getDate());

    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, which the adapter holds by
        // reference and does not copy.
        return forecast.size();
    }

}
