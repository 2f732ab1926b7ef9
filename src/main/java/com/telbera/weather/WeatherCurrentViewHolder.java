/*
 * Caches the name and value TextViews of one row, so binding can set text directly without calling
 * findViewById again each time the row is reused.
 */
package com.telbera.weather;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class WeatherCurrentViewHolder extends RecyclerView.ViewHolder {

    protected TextView weather_item_name;
    protected TextView weather_item_value;

    public WeatherCurrentViewHolder(View view) {
        super(view);

        weather_item_name = (TextView) view.findViewById(R.id.weatherItemName);
        weather_item_value = (TextView) view.findViewById(R.id.weatherItemValue);

    }
}
