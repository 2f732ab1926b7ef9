/*
 * Parses a daily forecast JSON object, whose "data" array holds one object per day, into static
 * per-field arrays that the static getters read by day index. The constructor drives the parse in
 * a fixed order. It reads "data", sizes dailyArrayObjects, copies the first seven day objects with
 * getJsonObjectsArray, sizes the output arrays, and then fills them with getAllArray. Because all
 * state is static, each parse replaces the results for every caller, and the getters must only be
 * called after a parse has run.
 */
package com.telbera.weather;

import android.util.Log;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecastParser {

    /**
     * Shared with the helper methods, which take no parameters and read it directly.
     */
    private static JSONArray dailyArray;
    private static JSONObject[] dailyArrayObjects;
    private static String[] forecastDates;
    private static String[] forecastIcons;
    private static String[] forecastSummaries;
    private static double[] forecastTemps;
    private static double[] forecastApparentTemp;
    private static double[] forecastPrecipIntense;
    private static String[] forecastPrecipType;
    private static String[] forecastSunRise;
    private static String[] forecastSunSet;
    private static double[] forecastPrecipProb;


    public WeatherForecastParser(String jsonData) {

        try {
            // Invalid text, such as an empty string, fails here and is logged by the outer catch,
            // which leaves every array from an earlier parse unchanged.
            JSONObject object = new JSONObject(jsonData);

            try {

                dailyArray = object.getJSONArray("data");
                Log.d("LogForcast", String.valueOf(dailyArray.length()));

            } catch (JSONException e) {
                // Without "data", the fields keep the values from the previous parse.
                e.printStackTrace();
                return;
            }

            // Allocated before getJsonObjectsArray runs, because that method writes into it by
            // index.
            dailyArrayObjects = new JSONObject[dailyArray.length()];

            getJsonObjectsArray();

            // Each output array has the full data length, but only indexes 0 to 6 are filled.
            // Later slots stay null or 0.
            forecastDates = new String[dailyArray.length()];
            forecastIcons = new String[dailyArray.length()];
            forecastSummaries = new String[dailyArray.length()];
            forecastTemps = new double[dailyArray.length()];
            forecastApparentTemp = new double[dailyArray.length()];
            forecastPrecipIntense = new double[dailyArray.length()];
            forecastPrecipType = new String[dailyArray.length()];
            forecastPrecipProb = new double[dailyArray.length()];
            forecastSunRise = new String[dailyArray.length()];
            forecastSunSet = new String[dailyArray.length()];

            getAllArray();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Copies day objects 0 to 6 from dailyArray. An entry that is not a JSON object is logged and
     * its slot stays null.
     */
    public static void getJsonObjectsArray() {

        if (dailyArray != null) {

            for (int i = 0; i < 7; i++) {

                try {
                    dailyArrayObjects[i] = dailyArray.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads each of the first seven day objects into the output arrays. Times are converted with
     * WeatherCommonMethods, while temperatures and fractions stay raw numbers.
     */
    public static void getAllArray() {

        for (int i = 0; i < 7; i++) {

            try {

                // A missing key ends that day's try block. Fields read before it stay set, and
                // later fields stay null or 0. precipType is optional and defaults to "none".
                forecastDates[i] = WeatherCommonMethods.getDateFormat(dailyArrayObjects[i].getLong("time"));
                forecastIcons[i] = dailyArrayObjects[i].getString("icon");
                forecastSummaries[i] = dailyArrayObjects[i].getString("summary");
                forecastTemps[i] = dailyArrayObjects[i].getDouble("temperatureMax");
                forecastApparentTemp[i] = dailyArrayObjects[i].getDouble("apparentTemperatureMax");
                forecastPrecipIntense[i] = dailyArrayObjects[i].getDouble("precipIntensity");
                forecastPrecipType[i] = dailyArrayObjects[i].has("precipType")
                        ? dailyArrayObjects[i].getString("precipType") : "none";
                forecastPrecipProb[i] = dailyArrayObjects[i].getDouble("precipProbability");
                forecastSunRise[i] = WeatherCommonMethods.getSunDateFormat(dailyArrayObjects[i].getLong("sunriseTime"));
                forecastSunSet[i] = WeatherCommonMethods.getSunDateFormat(dailyArrayObjects[i].getLong("sunsetTime"));

                Log.d("SUN", String.valueOf(dailyArrayObjects[i].getLong("sunriseTime")));
                Log.d("SUN", String.valueOf(dailyArrayObjects[i].getLong("sunsetTime")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The getters index the arrays directly, so the index must be within the parsed length and a
     * parse must already have run.
     */
    public static String getDateForIndex(int index) {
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
     * Converts the stored fraction to percent text on each call. 0.25 becomes 25.0 and then "25%",
     * since "###.##" drops trailing zeros.
     */
    public static String getPrecipProbForIndex(int index) {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(forecastPrecipProb[index] * 100) + "%";
    }

}
