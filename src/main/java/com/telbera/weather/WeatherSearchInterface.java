/*
 * Callback that receives a finished search's results as doubles.
 */
package com.telbera.weather;

public interface WeatherSearchInterface {

    void onSearchCompleted(double[] data);
}
