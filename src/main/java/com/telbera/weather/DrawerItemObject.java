package com.telbera.weather;

/**
 * One saved city in the drawer list. position is the saved-city id used in "city_<position>"
 * preferences and cityIds, not the row index.
 */
public class DrawerItemObject {
    private String cityName;
    private String date;
    private String time;
    private int position;
    private String lat;
    private String lon;

    public DrawerItemObject(String cityName, String date, String time, int position, String lat, String lon){
        this.cityName = cityName;
        this.date = date;
        this.time = time;
        this.position = position;
        this.lat = lat;
        this.lon = lon;
    }
    public String getCityName() {
        return cityName;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getPosition() {
        return position;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
