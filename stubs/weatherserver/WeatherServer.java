// Stand-in for the weather service: a small HTTP server on this machine (127.0.0.1) that answers
// GET /weather?city=NAME with that city's weather from its data file stubs/weatherserver/weather.json,
// the nine days dated from yesterday on, counted from the day of the request. A city that the file
// doesn't hold gets a plain-text answer that is no weather JSON. Started by the README's start and
// by the tests; the app finds it through the setting "settings_weather_url".
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class WeatherServer {

    private final HttpServer mServer;
    private final JSONObject mData;

    public WeatherServer(int port) throws Exception {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/weatherserver/weather.json")), "UTF-8"));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/weather", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String query = exchange.getRequestURI().getRawQuery();
                    String city = query == null ? "" : URLDecoder.decode(query.replaceFirst("^city=", ""), "UTF-8");
                    JSONObject c = mData.optJSONObject(city);
                    byte[] body = (c == null ? "unknown city: " + city : answer(c)).getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    /**
     * The address that the app's setting "settings_weather_url" takes.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/weather?city=";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String answer(JSONObject c) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        JSONObject answer = new JSONObject(c.toString());
        answer.remove("days");
        answer.put("time", new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.US).format(date.getTime()));
        date.add(Calendar.DAY_OF_MONTH, -1);
        JSONArray days = c.getJSONArray("days"), daily = new JSONArray();
        for (int i = 0; i < days.length(); i++, date.add(Calendar.DAY_OF_MONTH, 1)) {
            JSONArray d = days.getJSONArray(i);
            daily.put(new JSONObject().put("date", day.format(date.getTime())).put("high", d.getInt(0))
                    .put("low", d.getInt(1)).put("weather", d.getString(2)).put("icon", d.getString(3)));
        }
        return answer.put("daily", daily).toString();
    }
}
