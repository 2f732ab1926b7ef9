package com.telbera.weather;

/**
 * One saved city in the drawer list. cityId is the id used in "city_<cityId>" preferences and
 * cityIds, not the row index.
 */
public class DrawerItemObject {
    private String cityName;
    private String date;
    private String time;
    private int cityId;
    private String lat;
    private String lon;

    public DrawerItemObject(String cityName, String date, String time, int cityId, String lat, String lon){
        this.cityName = cityName;
        this.date = date;
        this.time = time;
        this.cityId = cityId;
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

    public int getCityId() {
        return cityId;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
