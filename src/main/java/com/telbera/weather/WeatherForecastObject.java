/*
 * Carries one day's forecast from WeatherForecastFragment.updateData to WeatherForecastAdapter,
 * which reads it only through the getters when binding a card. Temperatures, probability and date
 * arrive already formatted as text.
 */
package com.telbera.weather;

/**
 * Display-ready values for one forecast day. precipIntense stays a number because the adapter
 * formats it.
 */
public class WeatherForecastObject {

    String iconName;
    String precipProb;
    String precipType;
    double precipIntense;
    String feelsTemp;
    String temp;
    String summary;
    String date;

    /**
     * The argument order differs from the field order. updateData passes icon, summary, temp,
     * feels temp, intensity, type, probability and date, and swapping two neighbouring Strings
     * would still compile.
     */
    public WeatherForecastObject(String iconName, String summary, String temp, String feelsTemp,
                                 double precipIntense, String precipType, String precipProb, String date) {

        this.iconName = iconName;
        this.precipProb = precipProb;
        this.precipType = precipType;
        this.precipIntense = precipIntense;
        this.feelsTemp = feelsTemp;
        this.temp = temp;
        this.summary = summary;
        this.date = date;

    }

    public String getIconName() {
        return iconName;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProb() {
        return precipProb;
    }

    public double getPrecipIntense() {
        return precipIntense;
    }

    public String getFeelsTemp() {
        return feelsTemp;
    }

    public String getTemp() {
        return temp;
    }

    public String getDate() {
        return date;
    }

    public String getSummary() {
        return summary;
    }
}
