/*
 * Static helpers shared by the weather screens: they move JSON text between streams and files in a
 * Weather folder on external storage, check connectivity, format epoch-second timestamps, map icon
 * names to drawable ids, and turn raw readings into display strings. Raw temperatures are treated
 * as Fahrenheit, pressure as millibars and wind speed as miles per hour. The boolean preferences
 * "temp_unit", "pressure_unit" and "speed_unit" default to false, which selects the metric form.
 * loadSaved reads back what writeToStorage wrote under the same file name, using
 * bufferedInputStreamToString to collect the text.
 */
package com.telbera.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherCommonMethods {

    /**
     * Joins the lines from readLine, which drops line terminators, so multi-line input comes back
     * as one line with no separators. It decodes with the platform default charset. The stream is
     * closed in the finally block even if reading throws, and the IOException still propagates to
     * the caller.
     */
    public static String bufferedInputStreamToString(InputStream response) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response));
        String line;
        String finalString = "";
        try {
            while ((line = bufferedReader.readLine()) != null) {
                finalString += line;
            }
        } finally {
            response.close();
        }


        return finalString;
    }

    /**
     * Creates the Weather directory on external storage when it is absent, then overwrites the
     * named file with the text's bytes in the platform default charset. Failures are only logged,
     * never thrown, so callers get no signal that the write did not happen.
     */
    public static void writeToStorage(String filenameToWrite, String jsonResultParsed) {
        FileOutputStream fos = null;
        File output = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Weather");
        if (!output.exists()) {
            // The mkdirs result is only logged. If it fails, the open below throws
            // FileNotFoundException, which is caught.
            Log.d("Weather Today:OutPut", String.valueOf(output.mkdirs()));
        }
        try {
            fos = new FileOutputStream(output + "/" + filenameToWrite);
            fos.write(jsonResultParsed.getBytes());
        } catch (FileNotFoundException e) {
            Log.d("Weather Today", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fos stays null when the open failed, so close is skipped.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Reads back a file written by writeToStorage under the same name, such as "currently". It
     * returns the empty string when the file is missing or unreadable, so callers must cope with
     * empty text.
     */
    public static String loadSaved(String fileName) {
        FileInputStream inputStream;
        String jsonResponse = "";
        try {
            inputStream = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Weather/" + fileName);
            jsonResponse = bufferedInputStreamToString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonResponse;
    }

    /**
     * True only when an active network exists and reports itself connected. With no active network
     * the info is null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Timestamps arrive in epoch seconds and are scaled to milliseconds, so 3600 becomes
     * 3,600,000. The output has the day, standalone short month, year and 12-hour time with AM/PM,
     * in the device's default time zone. Locale.US keeps the month and AM/PM text in English.
     */
    public static String getLastUpdatedStatus(long jsonFetchedTime) {
        Date date = new Date(jsonFetchedTime * 1000L);
        String df = "dd-LLL-yyyy hh:mm:ss a";
        SimpleDateFormat sdf = new SimpleDateFormat(df, Locale.US);
        return sdf.format(date);
    }

    /**
     * Uses the same seconds-to-milliseconds scaling, showing only day, short month and year in the
     * device time zone.
     */
    public static String getDateFormat(long jsonTime) {
        Date forecastDate = new Date(jsonTime * 1000L);
        String df = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(df, Locale.US);
        return sdf.format(forecastDate);
    }

    /**
     * Shows hour and minute with AM/PM in the device time zone.
     */
    public static String getHourlyDateFormat(long jsonTime) {
        Date forecastDate = new Date(jsonTime * 1000L);
        String df = "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(df, Locale.US);
        return sdf.format(forecastDate);
    }

    /**
     * Unlike getHourlyDateFormat, this formats in the fixed Europe/Paris zone rather than the
     * device zone, so the same timestamp can show a different hour here.
     */
    public static String getSunDateFormat(long jsonTime) {
        Date forecastDate = new Date(jsonTime * 1000L);
        String df = "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(df, Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone("Europe/Paris");
        sdf.setTimeZone(timeZone);
        return sdf.format(forecastDate);
    }

    /**
     * Four incoming icon names are matched against string resources and swapped for the drawable
     * names in their matching _out resources. Any other name is looked up unchanged as a drawable
     * name. getIdentifier returns 0 when no such drawable exists, and a null iconName throws on
     * equals.
     */
    public static int getIcon(Context context, String iconName) {
        String drawableName;
        int icon;
        if (iconName.equals(context.getString(R.string.clear_day_in))) {
            drawableName = context.getString(R.string.clear_day_out);
            icon = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        } else if (iconName.equals(context.getString(R.string.clear_night_in))) {
            drawableName = context.getString(R.string.clear_night_out);
            icon = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        } else if (iconName.equals(context.getString(R.string.partly_cloudy_day_in))) {
            drawableName = context.getString(R.string.partly_cloudy_day_out);
            icon = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        } else if (iconName.equals(context.getString(R.string.partly_cloudy_night_in))) {
            drawableName = context.getString(R.string.partly_cloudy_night_out);
            icon = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        } else {
            drawableName = iconName;
            icon = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        }
        return icon;
    }

    /**
     * Treats the input as Fahrenheit. With temp_unit false, the default, it converts and rounds,
     * so 50 gives (50 - 32) / 1.8 = 10 and "10 °C". With temp_unit true it prints the raw value
     * through String.valueOf, so 72.0 gives "72.0 °F".
     */
    public static String getTempUnit(Context context, double temperature) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean temperatureType = sharedPreferences.getBoolean("temp_unit", false);
        String finalTempStringWithUnit;
        if (!temperatureType) {
            double celcius = (temperature - 32) / 1.8;
            // Keeps at most two fraction digits and no trailing zeros. Default-locale symbols mean
            // the separator may be a comma, which suits display but not parsing (compare
            // getTempForGraph).
            DecimalFormat decimalFormat = new DecimalFormat("###.##");
            String temp = decimalFormat.format(celcius);
            finalTempStringWithUnit = temp + " °C";
        } else {
            finalTempStringWithUnit = String.valueOf(temperature) + " °F";
        }
        return finalTempStringWithUnit;
    }

    /**
     * Input is in millibars. The default kPa branch multiplies by 0.1, so 1013 gives 101.3 and
     * "101.3 kPa". With pressure_unit true it shows the raw value followed by " mbar".
     */
    public static String getPressureUnit(
            Context context,
            double pressure
    ) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean pressureType = sharedPreferences.getBoolean("pressure_unit", false);
        String finalPressureStringWithUnit;
        if (!pressureType) {
            finalPressureStringWithUnit = getDecimalForTwoDigit(pressure * 0.1) + " kPa";
        } else {
            finalPressureStringWithUnit = String.valueOf(pressure) + " mbar";
        }
        return finalPressureStringWithUnit;
    }

    /**
     * Input is in miles per hour. The default branch multiplies by 1.609344 kilometres per mile,
     * so 10 gives 16.09344 and "16.09 kph". With speed_unit true it shows the raw value followed
     * by " mph".
     */
    public static String getWindSpeedUnit(Context context, double windSpeed) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean speedType = sharedPreferences.getBoolean("speed_unit", false);
        String finalSpeedStringWithUnit;
        if (!speedType) {
            finalSpeedStringWithUnit = getDecimalForTwoDigit(windSpeed * 1.609344) + " kph";
        } else {
            finalSpeedStringWithUnit = String.valueOf(windSpeed) + " mph";
        }
        return finalSpeedStringWithUnit;
    }

    /**
     * Rounds to at most two decimals and drops trailing zeros, so 2.5 gives "2.5" and 3.0 gives
     * "3". The pattern has no grouping, so large values print without thousands separators.
     */
    public static String getDecimalForTwoDigit(double input) {
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        return decimalFormat.format(input);
    }

    //to show toast
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    //This method provides an descriptive text for the precipitation acccording to precipitation intensity
    public static String getPrecipIntense(Context context, double precipIntense) {
        // Bands run from heaviest to lightest, each taking values below the previous threshold. A
        // value of 0.4 and up gives precip5, and 0.1, 0.017 and 0.002 are the lower bounds for
        // precip4 down to precip2. Any positive value below 0.002 gives precip1, while zero,
        // negatives and NaN fall through to precip0. For example, 0.05 lands in the 0.017 band and
        // gives precip3.
        String precipString;
        if (precipIntense >= 0.4) {
            precipString = context.getString(R.string.precip5);
        } else if (precipIntense < 0.4 && precipIntense >= 0.1) {
            precipString = context.getString(R.string.precip4);
        } else if (precipIntense < 0.1 && precipIntense >= 0.017) {
            precipString = context.getString(R.string.precip3);
        } else if (precipIntense < 0.017 && precipIntense >= 0.002) {
            precipString = context.getString(R.string.precip2);
        } else if (precipIntense < 0.002 && precipIntense > 0.0) {
            precipString = context.getString(R.string.precip1);
        } else {
            precipString = context.getString(R.string.precip0);
        }
        return precipString;
    }

    //This method determines the directional text of the wind
    public static String getWindBearing(double windBearing) {

        // Maps degrees to one of sixteen compass points, each about 22.5 degrees wide. N covers
        // both ends of the circle: at or above 348.75, or at or below 11.25. For example, 90 gives
        // "E" and 200 gives "SSW". A value that matches no branch returns this initial empty
        // string.
        String windDirection = "";
        if (windBearing >= 348.75 || windBearing <= 11.25) {
            windDirection = "N";
        } else if (windBearing >= 11.26 && windBearing <= 33.75) {
            windDirection = "NNE";
        } else if (windBearing >= 33.76 && windBearing <= 56.25) {
            windDirection = "NE";
        } else if (windBearing >= 56.26 && windBearing <= 78.25) {
            windDirection = "ENE";
        } else if (windBearing >= 78.26 && windBearing <= 101.25) {
            windDirection = "E";
        } else if (windBearing >= 101.26 && windBearing <= 123.25) {
            windDirection = "ESE";
        } else if (windBearing >= 123.26 && windBearing <= 146.25) {
            windDirection = "SE";
        } else if (windBearing >= 146.26 && windBearing <= 168.25) {
            windDirection = "SSE";
        } else if (windBearing >= 168.26 && windBearing <= 191.25) {
            windDirection = "S";
        } else if (windBearing >= 191.26 && windBearing <= 213.25) {
            windDirection = "SSW";
        } else if (windBearing >= 213.26 && windBearing <= 236.25) {
            windDirection = "SW";
        } else if (windBearing >= 236.26 && windBearing <= 258.25) {
            windDirection = "WSW";
        } else if (windBearing >= 258.26 && windBearing <= 281.25) {
            windDirection = "W";
        } else if (windBearing >= 281.26 && windBearing <= 303.25) {
            windDirection = "WNW";
        } else if (windBearing >= 303.26 && windBearing <= 326.25) {
            windDirection = "NW";
        } else if (windBearing >= 326.26 && windBearing < 348.25) {
            windDirection = "NNW";
        }
        return windDirection;
    }

    /**
     * Reads the same temp_unit key as getTempUnit, so the axis label matches the numbers from
     * getTempForGraph.
     */
    public static String getTempUnitForGraph(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean temperatureType = sharedPreferences.getBoolean("temp_unit", false);
        String finalUnitString;
        if (!temperatureType) {
            finalUnitString = " °C";
        } else {
            finalUnitString = " °F";
        }
        return finalUnitString;
    }

    /**
     * Numeric counterpart of getTempUnit for charts. When temp_unit is false it converts
     * Fahrenheit to Celsius and rounds by formatting to two decimals and parsing back, so 33 gives
     * 0.5555…, then "0.56", then 0.56f. Otherwise the value is simply cast to float.
     */
    public static float getTempForGraph(Context context, double temperature) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean temperatureType = sharedPreferences.getBoolean("temp_unit", false);
        float finalTemp;
        if (!temperatureType) {
            double celcius = (temperature - 32) / 1.8;
            // US symbols so the formatted text is always parseable by Float.valueOf
            DecimalFormat decimalFormat = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
            String temp = decimalFormat.format(celcius);
            finalTemp = Float.valueOf(temp);
        } else {
            finalTemp = (float) temperature;
        }
        return finalTemp;
    }

    /**
     * Missing keys yield "none" for the texts, 0 for the city id and "0" for the coordinates.
     */
    public static DrawerItemObject readFromSharedPrefs(Context context, String
            preferenceClass
    ) {
        // Each preferenceClass names its own private preferences file, and its contents are read
        // here into one DrawerItemObject.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceClass, Context.MODE_PRIVATE);
        String title = sharedPreferences.getString("city", "none");

        String date = sharedPreferences.getString("date", "none");

        String time = sharedPreferences.getString("time", "none");

        // The int stored under "position" becomes the cityId argument.
        int cityId = sharedPreferences.getInt("position", 0);
        String lat = sharedPreferences.getString("lat", "0");
        String lon = sharedPreferences.getString("lon", "0");
        return new DrawerItemObject(title, date, time, cityId, lat, lon);
    }

}
