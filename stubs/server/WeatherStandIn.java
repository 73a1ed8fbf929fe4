// Stand-in for the QWeather web API (the weather host can't be had here): answers the three calls
// the app's QWeatherClient makes through the QWeather SDK stand-in (city lookup, 7-day forecast,
// historical weather) from weather-data.txt beside this file, in the shapes the SDK's response
// classes read, and a place or day it has no data for with the API's 404 error body. Requests must
// carry a token signed with the Ed25519 key that the data file names.
// Start: java stubs/server/WeatherStandIn.java [port] [data file]   (port 8091 unless given)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherStandIn {
    record Place(String id, double lon, double lat, String name, Map<Integer, Day> days) {}

    record Day(String icon, int min, int max, String text) {}

    static final Map<String, Place> PLACES = new LinkedHashMap<>();
    static String projectId;
    static String keyId;
    static PublicKey publicKey;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/weather-data.txt");
        load(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/geo/v2/sdk5/city/lookup", ex -> handle(ex, WeatherStandIn::cityLookup));
        server.createContext("/v7/sdk5/weather/7d", ex -> handle(ex, WeatherStandIn::forecast7d));
        server.createContext("/v7/sdk5/historical/weather", ex -> handle(ex, WeatherStandIn::historical));
        server.start();
        System.out.println("WeatherStandIn listening on http://127.0.0.1:" + server.getAddress().getPort()
                + " with " + PLACES.size() + " places from " + data);
    }

    static void load(Path file) throws Exception {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 7);
            switch (f[0]) {
                case "key" -> {
                    projectId = f[1];
                    keyId = f[2];
                    publicKey = KeyFactory.getInstance("Ed25519")
                            .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(f[3])));
                }
                case "place" -> PLACES.put(f[1], new Place(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                        line.trim().split("\\s+", 5)[4], new HashMap<>()));
                case "day" -> PLACES.get(f[1]).days().put(Integer.parseInt(f[2]),
                        new Day(f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]));
                default -> { }
            }
        }
    }

    interface Answer {
        String answer(Map<String, String> query) throws StandInError;
    }

    static class StandInError extends Exception {
        final int status;
        final String title;

        StandInError(int status, String title, String detail) {
            super(detail);
            this.status = status;
            this.title = title;
        }
    }

    static void handle(HttpExchange ex, Answer answer) throws IOException {
        int status = 200;
        String body;
        try {
            checkToken(ex.getRequestHeaders().getFirst("Authorization"));
            body = answer.answer(query(ex.getRequestURI().getRawQuery()));
        } catch (StandInError e) {
            status = e.status;
            String anchor = e.title.toLowerCase(Locale.ROOT).replace(' ', '-');
            body = "{\"error\":{\"status\":" + e.status + ",\"type\":\"https://dev.qweather.com/docs/resource/error-code/#"
                    + anchor + "\",\"title\":" + str(e.title) + ",\"detail\":" + str(e.getMessage()) + "}}";
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The token is header.payload.signature (base64url); the signature is Ed25519 over header.payload.
    static void checkToken(String authorization) throws StandInError {
        StandInError unauthorized = new StandInError(401, "Unauthorized", "The token is missing, invalid or expired.");
        if (authorization == null || !authorization.startsWith("Bearer ")) throw unauthorized;
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3) throw unauthorized;
        try {
            Base64.Decoder dec = Base64.getUrlDecoder();
            String header = new String(dec.decode(parts[0]), StandardCharsets.UTF_8);
            String payload = new String(dec.decode(parts[1]), StandardCharsets.UTF_8);
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(publicKey);
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            long now = System.currentTimeMillis() / 1000;
            String exp = field(payload, "exp");
            if (!verifier.verify(dec.decode(parts[2])) || !keyId.equals(field(header, "kid"))
                    || !projectId.equals(field(payload, "sub")) || exp == null || Long.parseLong(exp) < now) {
                throw unauthorized;
            }
        } catch (StandInError e) {
            throw e;
        } catch (Exception e) {
            throw unauthorized;
        }
    }

    static String cityLookup(Map<String, String> q) throws StandInError {
        Place place = find(required(q, "location"));
        // The API's lookup can answer several matching cities, each with more fields than these;
        // this stub answers one place with only name, id, lat and lon.
        return "{\"code\":\"200\",\"location\":[{\"name\":" + str(place.name()) + ",\"id\":" + str(place.id())
                + ",\"lat\":" + str(String.format(Locale.US, "%.2f", place.lat()))
                + ",\"lon\":" + str(String.format(Locale.US, "%.2f", place.lon())) + "}]," + REFER + "}";
    }

    static String forecast7d(Map<String, String> q) throws StandInError {
        Place place = find(required(q, "location"));
        LocalDate today = LocalDate.now();
        List<String> daily = new ArrayList<>();
        for (int offset = 0; offset < 7; offset++) {
            Day d = place.days().get(offset);
            if (d == null) continue;
            // Each day carries only these five fields; the API's daily entries hold more, such as
            // sunrise, wind and humidity, which clients never get from this stub.
            daily.add("{\"fxDate\":" + str(today.plusDays(offset).toString()) + ",\"tempMax\":" + str("" + d.max())
                    + ",\"tempMin\":" + str("" + d.min()) + ",\"iconDay\":" + str(d.icon()) + ",\"textDay\":" + str(d.text()) + "}");
        }
        if (daily.isEmpty()) throw noData();
        return "{\"code\":\"200\",\"daily\":[" + String.join(",", daily) + "]," + REFER + "}";
    }

    // Only a location id is taken, as the API does; the hours run from the low at 05:00 to the high
    // at 14:00.
    static String historical(Map<String, String> q) throws StandInError {
        Place place = PLACES.get(required(q, "location"));
        LocalDate date;
        try {
            date = LocalDate.parse(required(q, "date"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (java.time.format.DateTimeParseException e) {
            throw new StandInError(400, "Invalid Parameters", "The date must be yyyyMMdd.");
        }
        int offset = (int) (date.toEpochDay() - LocalDate.now().toEpochDay());
        Day d = place == null || offset >= 0 ? null : place.days().get(offset);
        if (d == null) throw noData();
        List<String> hourly = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            double warmth = (1 - Math.cos(Math.PI * Math.max(0, Math.min(9, hour - 5)) / 9)) / 2;
            // Every hour is stamped +08:00 whatever the place; the API gives the place's own
            // offset.
            hourly.add("{\"time\":" + str(date + "T" + String.format("%02d", hour) + ":00+08:00")
                    + ",\"temp\":" + str("" + Math.round(d.min() + (d.max() - d.min()) * warmth))
                    + ",\"icon\":" + str(d.icon()) + ",\"text\":" + str(d.text()) + "}");
        }
        return "{\"code\":\"200\",\"weatherDaily\":{\"date\":" + str(date.toString()) + ",\"tempMax\":" + str("" + d.max())
                + ",\"tempMin\":" + str("" + d.min()) + "},\"weatherHourly\":[" + String.join(",", hourly) + "]," + REFER + "}";
    }

    // A location is an id, a name, or "longitude,latitude" (the nearest place within 0.5 degrees).
    static Place find(String location) throws StandInError {
        Place byId = PLACES.get(location);
        if (byId != null) return byId;
        String[] lonLat = location.split(",");
        Place best = null;
        double bestDistance = 0.5;
        for (Place p : PLACES.values()) {
            // A name must match in full, ignoring case; the API's lookup also finds partial names.
            if (p.name().equalsIgnoreCase(location)) return p;
            if (lonLat.length != 2) continue;
            try {
                double distance = Math.max(Math.abs(p.lon() - Double.parseDouble(lonLat[0])),
                        Math.abs(p.lat() - Double.parseDouble(lonLat[1])));
                if (distance <= bestDistance) {
                    best = p;
                    bestDistance = distance;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (best == null) throw noData();
        return best;
    }

    static StandInError noData() {
        return new StandInError(404, "Not Found", "The requested data could not be found for this location or date.");
    }

    static String required(Map<String, String> q, String name) throws StandInError {
        String value = q.get(name);
        if (value == null || value.isBlank()) {
            throw new StandInError(400, "Missing Parameters", "The parameter '" + name + "' is required.");
        }
        return value;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|(-?\\d+))").matcher(json);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static final String REFER = "\"refer\":{\"sources\":[\"WeatherStandIn\"],\"license\":[\"local data\"]}";
}
