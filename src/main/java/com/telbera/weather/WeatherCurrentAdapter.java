/*
 * Feeds a vertical list of weather cards, pairing each value with the label at the same index in
 * the weather_item_names string array. The list length comes from values, so the names array needs
 * at least as many entries, kept in the same order.
 */
package com.telbera.weather;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WeatherCurrentAdapter extends RecyclerView.Adapter<WeatherCurrentViewHolder> {
    private Context context;
    private String[] values;
    private String[] names;

    public WeatherCurrentAdapter(Context context, String[] values) {
        this.context = context;
        this.values = values;
        Resources res = context.getResources();
        names = res.getStringArray(R.array.weather_item_names);
    }

    @Override
    public WeatherCurrentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the card itself.
        View v = LayoutInflater.from(context).inflate(R.layout.weather_card, parent, false);

        return new WeatherCurrentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WeatherCurrentViewHolder holder, int position) {
        holder.weather_item_name.setText(names[position]);
        holder.weather_item_value.setText(values[position]);
    }

    @Override
    public int getItemCount() {
        return values.length;
    }

}
