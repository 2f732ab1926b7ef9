/*
 * Robolectric unit tests of the JSON parsers and of the unit, text and icon helpers in
 * WeatherCommonMethods. Each parser is fed through its constructor and then read through static
 * getters, so results stay in place until the next parse. The current parser also hands its hourly
 * and daily objects on to the other two parsers. Unit helpers take raw °F, mbar and mph values and
 * convert them unless the temp_unit, pressure_unit and speed_unit preferences are true.
 */
package com.telbera.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    /**
     * Robolectric gives each test a fresh application, so preferences set in one test start empty
     * in the next.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theParsersReadTheResponseAndDefaultAMissingPrecipType() throws Exception {
        // Parsed into a JSONObject so that precipType can be removed before the second parse.
        JSONObject response = new JSONObject(ForecastServer.forecast());
        WeatherCurrentJsonParser current = new WeatherCurrentJsonParser(response.toString());
        // The current temperature comes back raw, as 68, with no unit conversion.
        assertEquals(68, WeatherCurrentJsonParser.getTempareture(), 0);
        assertEquals("RAIN", WeatherCurrentJsonParser.getPrecipType());
        assertEquals("65%", WeatherCurrentJsonParser.getHumidity());
        assertEquals("50%", WeatherCurrentJsonParser.getCloudCover());
        // The intensity texts come from string resources, which is why this getter needs the
        // context.
        assertEquals("Moderate", WeatherCurrentJsonParser.getPrecipIntensity(context));
        // With precipType gone, the parser must fall back to "NONE" instead of throwing.
        response.getJSONObject("currently").remove("precipType");
        new WeatherCurrentJsonParser(response.toString(), true);
        assertEquals("NONE", WeatherCurrentJsonParser.getPrecipType());

        // The hourly block holds 49 entries, so 48 is the last valid index.
        new WeatherHourlyParser(current.getHourlyObject().toString());
        assertEquals(49, WeatherHourlyParser.getArraySize());
        assertEquals(88, WeatherHourlyParser.getTempForIndex(48), 0);
        // The hourly and daily parsers report types in lower case, such as "none", unlike the
        // upper case of the current parser.
        assertEquals("none", WeatherHourlyParser.getPrecipTypeForIndex(1));
        assertEquals("30%", WeatherHourlyParser.getPrecipProbForIndex(1));

        new WeatherForecastParser(current.getDailyObject().toString());
        // Daily entries are 86400 s apart, counted from ForecastServer.START, so index 6 is START
        // + 518400.
        assertEquals(WeatherCommonMethods.getDateFormat(ForecastServer.START + 6 * 86400), WeatherForecastParser.getDateForIndex(6));
        assertEquals(56, WeatherForecastParser.getTempForIndex(6), 0);
        assertEquals("snow", WeatherForecastParser.getPrecipTypeForIndex(0));
        assertEquals("none", WeatherForecastParser.getPrecipTypeForIndex(1));
        assertEquals("30%", WeatherForecastParser.getPrecipProbForIndex(1));
    }

    @Test
    public void fewerHoursOrNoDataOnAFirstParseLeaveTheParsersWorking() throws Exception {
        // A single hour that carries only a time still parses, and its date comes back as the raw
        // 7 rather than formatted.
        new WeatherHourlyParser("{\"data\":[{\"time\":7}]}");
        assertEquals(1, WeatherHourlyParser.getArraySize());
        assertEquals(7, WeatherHourlyParser.getDateForIndex(0));

        // The parsed arrays are static fields, so reflection resets them with a null instance.
        for (Field data : new Field[]{WeatherHourlyParser.class.getDeclaredField("hourlyArray"),
                WeatherForecastParser.class.getDeclaredField("dailyArray")}) {
            data.setAccessible(true);
            data.set(null, null); // as in a new process
        }
        // Error bodies that have no data must not throw, even when no array exists yet.
        new WeatherHourlyParser("{\"code\":400}");
        new WeatherForecastParser("{\"code\":400}");
        // The size still reports the 1 from the earlier parse.
        assertEquals(1, WeatherHourlyParser.getArraySize());
    }

    @Test
    public void theUnitsFollowTheirPreferences() {
        // The defaults convert: (68 − 32) × 5 / 9 = 20, and 70 °F gives 21.111…, which is shown to
        // two decimals.
        assertEquals("20 °C", WeatherCommonMethods.getTempUnit(context, 68));
        assertEquals("21.11 °C", WeatherCommonMethods.getTempUnit(context, 70));
        assertEquals(21.11f, WeatherCommonMethods.getTempForGraph(context, 70), 0);
        assertEquals(" °C", WeatherCommonMethods.getTempUnitForGraph(context));
        // 1013.2 mbar / 10 = 101.32 kPa; 10 mph × 1.609344 = 16.09 kph.
        assertEquals("101.32 kPa", WeatherCommonMethods.getPressureUnit(context, 1013.2));
        assertEquals("16.09 kph", WeatherCommonMethods.getWindSpeedUnit(context, 10));

        // apply() updates the in-memory preferences at once, so the next calls already see the new
        // units.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("temp_unit", true)
                .putBoolean("pressure_unit", true).putBoolean("speed_unit", true).apply();
        // With all three preferences set, values pass through unchanged and are shown with one
        // decimal.
        assertEquals("68.0 °F", WeatherCommonMethods.getTempUnit(context, 68));
        assertEquals(70f, WeatherCommonMethods.getTempForGraph(context, 70), 0);
        assertEquals(" °F", WeatherCommonMethods.getTempUnitForGraph(context));
        assertEquals("1013.2 mbar", WeatherCommonMethods.getPressureUnit(context, 1013.2));
        assertEquals("10.0 mph", WeatherCommonMethods.getWindSpeedUnit(context, 10));
    }

    @Test
    public void precipitationAndWindTextsChangeAtTheirBoundaries() {
        // Each intensity is the lowest value tested for its text, from precip0 at 0 up to precip5
        // at 0.4.
        double[] intensities = {0, 0.001, 0.002, 0.017, 0.1, 0.4};
        int[] texts = {R.string.precip0, R.string.precip1, R.string.precip2, R.string.precip3,
                R.string.precip4, R.string.precip5};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(context.getString(texts[i]), WeatherCommonMethods.getPrecipIntense(context, intensities[i]));
        }
        // 0.0019 still gives precip1, so the step to precip2 lies between 0.0019 and 0.002.
        assertEquals(context.getString(R.string.precip1), WeatherCommonMethods.getPrecipIntense(context, 0.0019));

        // Sixteen sectors of 22.5°: 11.25 is still N and 11.26 is NNE, while 348.75 already counts
        // as N, so N keeps both of its edges.
        double[] bearings = {11.25, 11.26, 191.26, 326.26, 348.75};
        String[] directions = {"N", "NNE", "SSW", "NNW", "N"};
        for (int i = 0; i < bearings.length; i++) {
            assertEquals(directions[i], WeatherCommonMethods.getWindBearing(bearings[i]));
        }
    }

    @Test
    public void iconNamesMapToTheDrawables() {
        // hail has no drawable and must map to 0; each name is used as the assertion message, so a
        // failure shows which icon broke.
        String[] names = {"clear-day", "clear-night", "partly-cloudy-day", "partly-cloudy-night", "rain", "snow",
                "sleet", "wind", "fog", "cloudy", "hail"};
        int[] icons = {R.drawable.clear_day, R.drawable.clear_night, R.drawable.partly_cloudy_day,
                R.drawable.partly_cloudy_night, R.drawable.rain, R.drawable.snow, R.drawable.sleet,
                R.drawable.wind, R.drawable.fog, R.drawable.cloudy, 0};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], icons[i], WeatherCommonMethods.getIcon(context, names[i]));
        }
    }
}
