/*
 * MainActivity implements this to set the title and save new places as cities.
 */
package com.telbera.weather;

/**
 * Callback that receives the place name found for a coordinate pair.
 */
public interface WeatherAddressInterface {

    void onAddressRetrieved(String cityName);
}
