package com.telbera.weather;

/**
 * Display-ready values for one forecast day. imageView holds an icon name, not a view.
 * precipIntense stays a number because the adapter formats it.
 */
public class WeatherForecastObject {

    String imageView;
    String precipProb;
    String precipType;
    double precipIntense;
    String feelsTemp;
    String temp;
    String summary;
    String date;

    public WeatherForecastObject(String imageView, String summary, String temp, String feelsTemp,
                                 double precipIntense, String precipType, String precipProb, String date) {

        this.imageView = imageView;
        this.precipProb = precipProb;
        this.precipType = precipType;
        this.precipIntense = precipIntense;
        this.feelsTemp = feelsTemp;
        this.temp = temp;
        this.summary = summary;
        this.date = date;

    }

    public String getImageView() {
        return imageView;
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
