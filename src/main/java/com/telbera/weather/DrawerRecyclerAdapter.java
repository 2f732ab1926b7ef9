/*
 * Shows the saved cities as drawer rows and reacts to taps on them. A tap on a row parses that
 * item's lat and lon strings to doubles and passes them, with the city name, to the listener. A
 * tap on the cross icon calls delete, which lowers the saved_cities count, drops the id from the
 * stored cityIds string, removes the row and clears that city's city_<id> preferences and their
 * files. The items list is held by reference, so removing a row here also changes the caller's
 * list.
 */
package com.telbera.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DrawerRecyclerAdapter  extends RecyclerView.Adapter<DrawerRecyclerAdapter.DrawerViewHolder> {

    /**
     * Key in the default preferences for the number of saved cities; delete lowers it by one,
     * reading 0 if the key is absent.
     */
    public static final String CITY_COUNT = "saved_cities";
    Context context;
    ArrayList<DrawerItemObject> items;
    OnRecyclerItemTouched listener;

    public DrawerRecyclerAdapter(Context context, ArrayList<DrawerItemObject> items,
                                 OnRecyclerItemTouched listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_card, parent, false);
        return new DrawerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        holder.cityName.setText(items.get(position).getCityName());
        holder.date.setText(items.get(position).getDate());
        holder.time.setText(items.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView cityName;
        TextView date;
        TextView time;
        ImageView cross;

        public DrawerViewHolder(View v) {
            super(v);
            cityName = (TextView) v.findViewById(R.id.drawerCityNameTextView);
            date = (TextView) v.findViewById(R.id.drawerDateTextView);
            time = (TextView) v.findViewById(R.id.drawerTimeTextView);
            cross = (ImageView) v.findViewById(R.id.crossIV);
            // The row and the cross share this one listener, and onClick tells them apart by view
            // id.
            v.setOnClickListener(this);
            cross.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row whose removal is still running has no position any more.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if(v.getId()==R.id.crossIV){
                // Both the stored city id and the row position are passed, since delete needs the
                // id for storage and the position for the list.
                delete(items.get(getAdapterPosition()).getCityId(),getAdapterPosition());
            } else {
                // Double.valueOf throws NumberFormatException if the stored text is not a number.
                double currentLat = Double.valueOf(items.get(getAdapterPosition()).getLat());
                double currentLon = Double.valueOf(items.get(getAdapterPosition()).getLon());
                Log.d("LOCREC", items.get(getAdapterPosition()).getLat() + " " +
                        items.get(getAdapterPosition()).getLon() + " " + items.get(getAdapterPosition()).getCityName());
                String name = items.get(getAdapterPosition()).getCityName();
                listener.onRecyclerItemTouched(currentLat, currentLon, name);
            }

        }
    }

    /**
     * cityId is the saved city's id and adapterPosition is the list row. The two need not match.
     */
    public void delete(int cityId, int adapterPosition) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int cities = sharedPreferences.getInt(CITY_COUNT, 0);
        cities--;
        editor.putInt(CITY_COUNT, cities).apply();
        Log.d("CITY",String.valueOf(cities));

        String str = WeatherCommonMethods.loadSaved("cityIds");
        // The string is comma-joined ids, such as "3,5,7,"; split drops the trailing empty entry.
        String[] cityIds = str.split(",");
        String ids = "";
        // Matching ids are skipped and every other id is appended with a comma, so deleting 5 from
        // "3,5,7," writes back "3,7,".
        for (int i = 0; i < str.split(",").length; i++) {
            if (cityIds[i].equals(String.valueOf(cityId))) {
                cityIds[i] = "";
            } else ids = ids + cityIds[i] + ",";
        }
        WeatherCommonMethods.writeToStorage("cityIds", ids);


        // The list must change before notifyItemRemoved, so the RecyclerView sees the new size
        // when it animates the removal.
        items.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);

        // The preferences are cleared first, then the xml file and its .xml.bak are deleted, so no
        // data remains under this id.
        SharedPreferences settings = context.getSharedPreferences("city_" + cityId, Context.MODE_PRIVATE);
        settings.edit().clear().apply();
        // Builds the path from the parent of the files directory plus shared_prefs, which is where
        // Android keeps preference xml files.
        File sharedPrefFile = new File(context.getFilesDir().getParent() + "/shared_prefs/city_" + cityId + ".xml");
        File sharedPrefBakFile = new File(context.getFilesDir().getParent() + "/shared_prefs/city_" + cityId + ".xml.bak");
        if (sharedPrefFile.exists()) {
            boolean result = sharedPrefFile.delete();
            Log.d("city_" + cityId, String.valueOf(result));
        }
        if (sharedPrefBakFile.exists()) {
            boolean result = sharedPrefBakFile.delete();
            Log.d("city_" + cityId, String.valueOf(result));
        }
        // Once the last row is gone, the cityIds file under Weather on external storage is deleted
        // too.
        if(getItemCount()==0){
            File file = new File(Environment.getExternalStorageDirectory() + "/Weather/cityIds");
            if(file.exists()){
                boolean result =file.delete();
                Log.d("city_" + cityId, String.valueOf(result));
            }
        }
        WeatherCommonMethods.showToast(context, context.getString(R.string.files_deleted));
    }
}
