/*
 * Fetches current-conditions JSON over HTTP for a coordinate pair and exposes its fields as
 * display values. getJSON only downloads the text. A constructor must then parse it, because every
 * getter reads the static currentlyObject that the constructors set, so all instances and static
 * callers share the most recent parse. Each getter re-reads its key on every call and caches the
 * result in a static field. A missing key or an absent object therefore returns the previous
 * value, or the default the field started with. The percent getters multiply a 0..1 fraction by
 * 100 and append "%".
 */
package com.telbera.weather;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCurrentJsonParser {

    /**
     * Base URL. The latitude and longitude are appended directly after its trailing slash.
     */
    private static final String apiLink = "https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/";
    /**
     * Static and public, so a parse done through any instance replaces what every other reader
     * sees.
     */
    public static JSONObject mainJsonObject = null;
    public static JSONObject currentlyObject = null;
    /**
     * daily and hourly are set only by the one-argument constructor. The file-loading constructor
     * leaves their earlier values in place.
     */
    private static JSONObject dailyObject = null;
    private static JSONObject hourlyObject = null;
    private static long current_time = 0;
    /**
     * These defaults are what the getters return until a parse supplies the key, and each
     * successful read overwrites them.
     */
    private static String current_summary = "Not Available";
    private static String iconName = "unknown";
    private static double precipProbability = 0;
    private static String precipType = "NONE";
    private static double temperature = 0;
    private static double apparentTempareture = 0;
    private static double dewPoint = 0;
    private static double humidity = 0;
    private static double windSpeed = 0;
    private static double windBearing = 0;
    private static double cloudCover = 0;
    private static double pressure = 0;


    /**
     * Appends "latitude,longitude" to apiLink, or to the system property "weather.api" where it is
     * set. Any IOException yields an empty string, which the constructors then fail to parse.
     */
    public static String getJSON(String latitude, String longitude) {

        URL apiURL;
        HttpURLConnection httpConnection = null;
        String parsedJSON = "";

        try {

            // Coordinates are concatenated without encoding, so "52.5" and "13.4" produce the base
            // address followed by "52.5,13.4".
            apiURL = new URL(System.getProperty("weather.api", apiLink) + latitude + "," + longitude);
            httpConnection = (HttpURLConnection) apiURL.openConnection();
            // Reading the stream sends the request. An HTTP error status makes getInputStream
            // throw an IOException, which the catch below handles.
            InputStream is = new BufferedInputStream(httpConnection.getInputStream());
            parsedJSON = WeatherCommonMethods.bufferedInputStreamToString(is);

        } catch (IOException err) {
            err.printStackTrace();
        }

        return parsedJSON; // empty in case of network error

    }

    /**
     * Parses a full response, which must contain all of currently, daily and hourly. Otherwise the
     * JSONException is logged, objects assigned before the failure keep their new values, and
     * later ones keep their old ones. Unparseable text, such as the "" from a failed getJSON,
     * changes nothing.
     */
    public WeatherCurrentJsonParser(String jsonData) {

        try {
            mainJsonObject = new JSONObject(jsonData);
            currentlyObject = mainJsonObject.getJSONObject("currently");
            dailyObject = mainJsonObject.getJSONObject("daily");
            hourlyObject = mainJsonObject.getJSONObject("hourly");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for saved data. Only the currently block is read, and isFromFile is only written to the
     * log.
     */
    public WeatherCurrentJsonParser(String jsonData, boolean isFromFile) {
        try {
            Log.d("Weather Today", "Loading saved location " + isFromFile);
            mainJsonObject = new JSONObject(jsonData);
            currentlyObject = mainJsonObject.getJSONObject("currently");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getCurrentlyObject() {
        return currentlyObject;
    }

    public JSONObject getDailyObject() {
        return dailyObject;
    }

    public JSONObject getHourlyObject() {
        return hourlyObject;
    }

    /**
     * Unlike the other getters this is an instance method, but it reads the same static state.
     */
    public String getCurrentSummery() {
        if (currentlyObject != null) {
            try {
                current_summary = currentlyObject.getString("summary");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return current_summary;
    }

    /**
     * Returns the raw "time" number exactly as stored in the JSON, or 0 until one has been read.
     */
    public static long getLastUpdateTime() {
        if (currentlyObject != null) {
            try {
                current_time = currentlyObject.getLong("time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return current_time;
    }

    public static String getIconName() {
        if (currentlyObject != null) {
            try {
                iconName = currentlyObject.getString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return iconName;
    }

    /**
     * This getter caches nothing. It returns "" when there is no parse or no precipIntensity key,
     * and otherwise the text WeatherCommonMethods builds from the number and the context.
     */
    public static String getPrecipIntensity(Context context) {
        String precipIntenseText = "";
        if (currentlyObject != null) {
            try {
                double precipIntense = currentlyObject.getDouble("precipIntensity");
                precipIntenseText = WeatherCommonMethods.getPrecipIntense(context, precipIntense);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return precipIntenseText;
    }

    public static String getPrecipProbability() {
        if (currentlyObject != null) {
            try {
                precipProbability = currentlyObject.getDouble("precipProbability");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "###.##" keeps at most two decimals and drops trailing zeros. So 0.07 * 100, which is
        // 7.000000000000001 in double arithmetic, prints as "7" and the result is "7%".
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(precipProbability * 100) + "%";
    }

    public static String getPrecipType() {
        if (currentlyObject != null) {
            try {
                // Stored uppercased. A response without precipType has none: "NONE".
                precipType = currentlyObject.has("precipType")
                        ? currentlyObject.getString("precipType").toUpperCase() : "NONE";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return precipType;
    }

    /**
     * Returns the number in whatever unit the response uses. No conversion happens here.
     */
    public static double getTempareture() {
        if (currentlyObject != null) {
            try {
                temperature = currentlyObject.getDouble("temperature");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temperature;
    }

    public static double getApparentTempareture() {
        if (currentlyObject != null) {
            try {
                apparentTempareture = currentlyObject.getDouble("apparentTemperature");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apparentTempareture;
    }

    public static double getDewPoint() {
        if (currentlyObject != null) {
            try {
                dewPoint = currentlyObject.getDouble("dewPoint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dewPoint;
    }

    public static String getHumidity() {
        if (currentlyObject != null) {
            try {
                humidity = currentlyObject.getDouble("humidity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Uses the same format as getPrecipProbability, so a humidity of 0.5 becomes "50%".
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(humidity * 100) + "%";
    }

    public static double getWindSpeed() {
        if (currentlyObject != null) {
            try {
                windSpeed = currentlyObject.getDouble("windSpeed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return windSpeed;
    }

    public static double getWindBearing() {
        if (currentlyObject != null) {
            try {
                windBearing = currentlyObject.getDouble("windBearing");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return windBearing;
    }

    public static String getCloudCover() {
        if (currentlyObject != null) {
            try {
                cloudCover = currentlyObject.getDouble("cloudCover");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fraction is scaled to percent before the two-digit rounding in WeatherCommonMethods,
        // so 0.5 reaches the helper as 50.0.
        return WeatherCommonMethods.getDecimalForTwoDigit(cloudCover * 100) + "%";
    }

    public static double getPressure() {
        if (currentlyObject != null) {
            try {
                pressure = currentlyObject.getDouble("pressure");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pressure;
    }

}
