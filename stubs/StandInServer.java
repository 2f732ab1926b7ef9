// Stand-in for the forecast service and the geocoding service, which can't be reached here. It is
// not either service: it computes plausible weather from the coordinates and the current time, and
// names places from the small table in places.csv.
// Run: java stubs/StandInServer.java PORT [stubs/places.csv], then point the app at it with
// -Dweather.api=http://127.0.0.1:PORT/forecast/ and -Dweather.geocoder=http://127.0.0.1:PORT/geocode
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StandInServer {

    static final List<String[]> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/places.csv"))) {
            if (!line.isBlank()) {
                places.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            int status = 200;
            try {
                if (path.endsWith("/geocode/json") && query != null) {
                    body = geocode(query);
                } else {
                    // The forecast service takes the key and then latitude,longitude with an
                    // optional time; this stub reads only the first two numbers of the last path
                    // segment. It never checks the key, answers a time request with weather for
                    // now, and ignores query options such as units.
                    String[] latLon = path.substring(path.lastIndexOf('/') + 1).split(",");
                    body = forecast(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]),
                            System.currentTimeMillis() / 1000L);
                }
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"error\":\"bad request\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("stand-in service on 127.0.0.1:" + args[0]);
    }

    /** latlng=LAT,LON names the nearest place; address=NAME gives the place of that name. */
    static String geocode(String query) {
        for (String pair : query.split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("latlng=")) {
                String[] latLon = value.split(",");
                double lat = Double.parseDouble(latLon[0]), lon = Double.parseDouble(latLon[1]);
                String[] nearest = null;
                double best = Double.MAX_VALUE;
                // The geocoding service reverse-geocodes real addresses; here the nearest table
                // row is used however far away it is.
                for (String[] place : places) {
                    double dLat = lat - Double.parseDouble(place[1]), dLon = lon - Double.parseDouble(place[2]);
                    if (dLat * dLat + dLon * dLon < best) {
                        best = dLat * dLat + dLon * dLon;
                        nearest = place;
                    }
                }
                return "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                        + component(String.format(Locale.US, "%.4f,%.4f", lat, lon), "point")
                        + "," + component(nearest[0], "locality") + "]}]}";
            }
            if (pair.startsWith("address=")) {
                for (String[] place : places) {
                    // The geocoding service matches free-form addresses; this one only finds a
                    // name equal to a table entry, ignoring case and outer spaces.
                    if (place[0].equalsIgnoreCase(value.trim())) {
                        return "{\"status\":\"OK\",\"results\":[{\"address_components\":["
                                + component(place[0], "locality") + "],\"geometry\":{\"location\":{\"lat\":"
                                + place[1] + ",\"lng\":" + place[2] + "}}}]}";
                    }
                }
            }
        }
        return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
    }

    static String component(String name, String type) {
        return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + name + "\",\"types\":[\"" + type + "\"]}";
    }

    /** The service's shape, in °F, mbar and mph: currently, 49 hours from this hour, 8 days from today. */
    static String forecast(double lat, double lon, long now) {
        StringBuilder hours = new StringBuilder();
        long hour = now - now % 3600;
        for (int i = 0; i < 49; i++) {
            hours.append(i == 0 ? "" : ",").append(point(lat, lon, hour + i * 3600L, true));
        }
        StringBuilder days = new StringBuilder();
        long day = now - now % 86400;
        for (int d = 0; d < 8; d++) {
            long noon = day + d * 86400L + 43200L - Math.round(lon * 240);
            double max = -1000, apparentMax = -1000;
            for (int h = 0; h < 24; h++) {
                double[] w = weather(lat, lon, day + d * 86400L + h * 3600L);
                max = Math.max(max, w[0]);
                apparentMax = Math.max(apparentMax, w[1]);
            }
            String p = point(lat, lon, noon, false);
            days.append(d == 0 ? "" : ",").append(p, 0, p.length() - 1).append(String.format(Locale.US,
                    ",\"time\":%d,\"temperatureMax\":%.2f,\"apparentTemperatureMax\":%.2f,"
                            + "\"sunriseTime\":%d,\"sunsetTime\":%d}",
                    day + d * 86400L, max, apparentMax, noon - 21600, noon + 21600));
        }
        return String.format(Locale.US, "{\"latitude\":%.4f,\"longitude\":%.4f,\"currently\":%s,"
                        + "\"hourly\":{\"data\":[%s]},\"daily\":{\"data\":[%s]}}",
                lat, lon, point(lat, lon, now, true), hours, days);
    }

    /** temperature, apparent temperature, humidity, cloud cover, wind speed, local solar hour */
    static double[] weather(double lat, double lon, long time) {
        double solarHour = ((time / 3600.0 + lon / 15) % 24 + 24) % 24;
        double days = time / 86400.0;
        double temperature = 75 - 0.7 * Math.abs(lat) + 9 * Math.sin((solarHour - 9) / 24 * 2 * Math.PI)
                + 6 * Math.sin(days / 3 + lat);
        double humidity = 0.55 + 0.4 * Math.sin(lat + lon + days * 1.7);
        double cloudCover = 0.5 + 0.5 * Math.sin(lon * 0.3 + days * 2.3);
        double windSpeed = 2 + 14 * Math.abs(Math.sin(lat * 0.2 + days * 1.1));
        return new double[]{temperature, temperature - 0.3 * windSpeed, humidity, cloudCover, windSpeed, solarHour};
    }

    static String point(double lat, double lon, long time, boolean withTime) {
        double[] w = weather(lat, lon, time);
        double temperature = w[0], humidity = w[2], cloudCover = w[3], windSpeed = w[4];
        boolean day = w[5] >= 6 && w[5] < 18;
        double precipIntensity = Math.max(0, (cloudCover - 0.75) * humidity * 1.6);
        String precipType = temperature < 30 ? "snow" : temperature < 35 ? "sleet" : "rain";
        String icon = precipIntensity > 0 ? precipType : windSpeed > 15 ? "wind" : humidity > 0.93 ? "fog"
                : cloudCover > 0.75 ? "cloudy" : cloudCover > 0.4 ? (day ? "partly-cloudy-day" : "partly-cloudy-night")
                : day ? "clear-day" : "clear-night";
        String summary = Character.toUpperCase(icon.charAt(0)) + icon.substring(1).replace('-', ' ');
        return String.format(Locale.US, "{%s\"summary\":\"%s\",\"icon\":\"%s\",\"temperature\":%.2f,"
                        + "\"apparentTemperature\":%.2f,\"dewPoint\":%.2f,\"humidity\":%.2f,\"pressure\":%.2f,"
                        + "\"windSpeed\":%.2f,\"windBearing\":%d,\"cloudCover\":%.2f,\"precipIntensity\":%.4f,"
                        + "\"precipProbability\":%.2f%s}",
                withTime ? "\"time\":" + time + "," : "", summary, icon, temperature, w[1],
                temperature - (1 - humidity) * 36, humidity, 1013 + 12 * Math.sin(lat - time / 90000.0),
                windSpeed, Math.floorMod(Math.round(lat * lon * 7 + time / 1800.0), 360), cloudCover,
                precipIntensity, Math.min(1, cloudCover * humidity * 1.3),
                precipIntensity > 0 ? ",\"precipType\":\"" + precipType + "\"" : "");
    }
}
