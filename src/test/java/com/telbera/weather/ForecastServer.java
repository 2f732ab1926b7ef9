/*
 * Provides a fake forecast and geocoding service, and control over the app's background tasks, for
 * the Robolectric tests. start resets the canned answers and the request log before each test and
 * builds the server only once, pointing the app's two address properties at it. Tests may change
 * forecast, placeName or search before acting. countTasks sends every AsyncTask to one worker
 * thread and counts those not yet done, and settle uses that count together with the main looper
 * to wait until a download and all the work it starts have finished.
 */
package com.telbera.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The forecast and geocoding services for the tests: a server on 127.0.0.1 that answers with what
 * the test writes, and that the app reaches through its two address settings.
 */
class ForecastServer {
    static final long START = 1767225600L; // an hour: 2026-01-01 00:00 UTC
    /**
     * Request URIs in arrival order. The server's thread adds them under a lock on the list, and
     * start clears them.
     */
    static final List<String> requests = new ArrayList<>();
    /**
     * Bodies the handler reads on each request, so a test can change them after start and before
     * it acts.
     */
    static String forecast;
    static String placeName;
    static String search;
    private static HttpServer server;
    /**
     * Tasks handed to the executor and not yet finished; settle waits for this to reach zero.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * A single worker thread, so tasks run one at a time in the order they are queued, as
     * AsyncTask's default serial execution does.
     */
    private static final ExecutorService tasks = Executors.newSingleThreadExecutor();

    static void start() throws IOException, JSONException {
        // Reinstalled on every start, before the server check, so each test's tasks go through the
        // counting executor.
        countTasks();
        requests.clear();
        forecast = forecast();
        placeName = "Testville";
        search = "{\"results\":[]}";
        // The server and its port outlive a test; later calls only reset the answers and keep the
        // properties already set.
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            synchronized (requests) {
                requests.add(uri);
            }
            // Paths outside /geocode/ get the forecast. Geocode queries with latlng= get a
            // one-result reverse answer whose second address component is placeName, and the rest
            // get search. So /geocode/json?address=Paris gets search, whose default has no
            // results.
            String body = !uri.startsWith("/geocode/") ? forecast : !uri.contains("latlng=") ? search
                    : "{\"results\":[{\"address_components\":[{\"short_name\":\"1\"},{\"short_name\":\""
                    + placeName + "\"}]}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so a name with
            // non-ASCII letters is sent whole.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app builds its forecast and geocoder addresses from these two properties.
        System.setProperty("weather.api", base + "/forecast/");
        System.setProperty("weather.geocoder", base + "/geocode");
    }

    static List<String> forecastRequests() {
        List<String> found = new ArrayList<>();
        for (String uri : requests) {
            if (uri.startsWith("/forecast/")) {
                // Keeps only what follows the prefix, so /forecast/48.5,2.25 is listed as
                // 48.5,2.25.
                found.add(uri.substring("/forecast/".length()));
            }
        }
        return found;
    }

    /**
     * Hour i is 40 + i °F with summary "Hour i"; day d is 50 + d °F; now is 68 °F. Hour 1 and
     * day 1 have no precipType.
     */
    static String forecast() throws JSONException {
        JSONArray hours = new JSONArray();
        for (int i = 0; i < 49; i++) {
            // putOpt leaves the key out for a null value, so hour 1 has no precipType field at
            // all.
            hours.put(point(START + i * 3600L, "Hour " + i, 40 + i, i == 1 ? null : "rain"));
        }
        JSONArray days = new JSONArray();
        for (int d = 0; d < 8; d++) {
            days.put(point(START + d * 86400L, "Day " + d, 0, d == 1 ? null : "snow")
                    .put("temperatureMax", 50 + d).put("apparentTemperatureMax", 45 + d)
                    .put("sunriseTime", START + d * 86400L + 25200).put("sunsetTime", START + d * 86400L + 61200));
        }
        // put replaces the point's apparentTemperature of 66 with 50, which gives the 10 °C
        // feels-like value the tests expect.
        JSONObject now = point(START, "Drizzle", 68, "rain").put("apparentTemperature", 50)
                .put("dewPoint", 50).put("humidity", 0.65).put("pressure", 1013.2).put("windSpeed", 10)
                .put("windBearing", 90).put("cloudCover", 0.5).put("precipIntensity", 0.05);
        return new JSONObject().put("currently", now).put("hourly", new JSONObject().put("data", hours))
                .put("daily", new JSONObject().put("data", days)).toString();
    }

    private static JSONObject point(long time, String summary, double temp, String precipType) throws JSONException {
        return new JSONObject().put("time", time).put("summary", summary).put("icon", "rain")
                .put("temperature", temp).put("apparentTemperature", temp - 2).put("precipIntensity", 0.2)
                .put("precipProbability", 0.3).putOpt("precipType", precipType);
    }

    /** Runs the app's background tasks one after another, as AsyncTask does, where settle() sees them. */
    static void countTasks() {
        // The counter goes up before the task is queued, so settle never sees zero in the gap
        // before the worker starts the task. The finally block counts down even when a task
        // throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            tasks.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /**
     * Runs the main looper, frames included, until no background task is left and nothing waits
     * on the main looper.
     */
    static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Up to 1000 rounds with a 5 ms sleep each, so a stuck task fails the test after several
        // seconds instead of hanging it.
        for (int i = 0; i < 1000; i++) {
            main.idleFor(Duration.ofMillis(20));
            // Both conditions are needed. A finished task still has its onPostExecute waiting on
            // the main looper, and that callback may start another task, as a download starts the
            // place-name lookup.
            if (running.get() == 0 && main.isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("background work did not finish");
    }
}
