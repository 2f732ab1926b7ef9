/*
 * MainActivity implements this to close the drawer, retitle the screen and download that city.
 */
package com.telbera.weather;

/**
 * Callback for a tapped saved city in the drawer: its coordinates and name.
 */
public interface OnRecyclerItemTouched {

    void onRecyclerItemTouched(double lat, double lon, String cityName);
}
