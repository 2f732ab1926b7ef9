/*
 * Parses an hourly forecast JSON string and keeps each hour's time, icon, summary, temperatures
 * and precipitation in static parallel arrays, all indexed by hour. The constructor fills the
 * arrays and the static getters read them, so every caller sees the latest parse. The getters do
 * no bounds checks: an index at or past getArraySize() throws ArrayIndexOutOfBoundsException, and
 * a call before any successful parse throws NullPointerException.
 */
package com.telbera.weather;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHourlyParser {

    private static JSONArray hourlyArray;
    private static JSONObject[] hourlyArrayObjects;
    private static int arraySize;
    private static long[] forecastDates;
    private static String[] forecastIcons;
    private static String[] forecastSummaries;
    private static double[] forecastTemps;
    private static double[] forecastApparentTemp;
    private static double[] forecastPrecipIntense;
    private static String[] forecastPrecipType;
    private static double[] forecastPrecipProb;

    public WeatherHourlyParser(String data) {
        JSONObject hourlyInfo;

        // Malformed JSON, or JSON without "data", is only logged, and the fields then keep the
        // values from the previous parse.
        try {
            hourlyInfo = new JSONObject(data);

            try {
                hourlyArray = hourlyInfo.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // arraySize follows the length of "data", and so do the loops below.
            hourlyArrayObjects = new JSONObject[hourlyArray.length()];
            arraySize = hourlyArray.length();

            // Objects have to be extracted before getAllArray runs, because it reads its fields
            // from hourlyArrayObjects.
            getJsonObjectsArray();

            forecastDates = new long[hourlyArray.length()];
            forecastIcons = new String[hourlyArray.length()];
            forecastSummaries = new String[hourlyArray.length()];
            forecastTemps = new double[hourlyArray.length()];
            forecastApparentTemp = new double[hourlyArray.length()];
            forecastPrecipIntense = new double[hourlyArray.length()];
            forecastPrecipType = new String[hourlyArray.length()];
            forecastPrecipProb = new double[hourlyArray.length()];

            getAllArray();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each element of the parsed array as an object. An element that is not an object is
     * logged, and its slot stays null.
     */
    public static void getJsonObjectsArray() {
        if (hourlyArray != null) {
            for (int i=0; i<arraySize; i++) {
                try {
                    hourlyArrayObjects[i] = hourlyArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keys are read in a fixed order, so a missing key ends that hour at that point. If
     * "temperature" is absent, the time, icon and summary are set, while the temperatures,
     * precipitation and probability keep 0 or null for that hour.
     */
    public static void getAllArray() {
        for (int i=0; i<arraySize; i++) {
            try {
                forecastDates[i] = hourlyArrayObjects[i].getLong("time");
                forecastIcons[i] = hourlyArrayObjects[i].getString("icon");
                forecastSummaries[i] = hourlyArrayObjects[i].getString("summary");
                forecastTemps[i] = hourlyArrayObjects[i].getDouble("temperature");
                forecastApparentTemp[i] = hourlyArrayObjects[i].getDouble("apparentTemperature");
                forecastPrecipIntense[i] = hourlyArrayObjects[i].getDouble("precipIntensity");

                // precipType is optional, so an hour without it gets "none" instead of failing.
                if (hourlyArrayObjects[i].has("precipType")) {
                    forecastPrecipType[i] = hourlyArrayObjects[i].getString("precipType");
                } else {
                    forecastPrecipType[i] = "none";
                }

                forecastPrecipProb[i] = hourlyArrayObjects[i].getDouble("precipProbability");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getDateForIndex(int index) {
        return forecastDates[index];
    }

    public static String getIconForIndex(int index) {
        return forecastIcons[index];
    }

    public static String getSummaryForIndex(int index) {
        return forecastSummaries[index];
    }

    public static double getTempForIndex(int index) {
        return forecastTemps[index];
    }

    public static double getApparentTempForIndex(int index) {
        return forecastApparentTemp[index];
    }

    public static double getPrecipIntenseForIndex(int index) {
        return forecastPrecipIntense[index];
    }

    public static String getPrecipTypeForIndex(int index) {
        return forecastPrecipType[index];
    }

    /**
     * Multiplies the stored probability by 100 and keeps at most two decimals without trailing
     * zeros, so 0.456 gives "45.6%" and 0.3 gives "30%".
     */
    public static String getPrecipProbForIndex(int index) {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(forecastPrecipProb[index]*100) + "%";
    }

    /**
     * Length of the last "data" array that was read, and 0 before any parse.
     */
    public static int getArraySize() {
        return arraySize;
    }

}
