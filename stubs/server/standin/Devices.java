package standin;

import static standin.StandInServer.fmt;
import static standin.StandInServer.m;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the GPS devices reported, read from data/devices.json, with the figures a server derives from
 * the reports: latest position and status, distances, moving time, stops and trips. Report times in
 * the file are "HH:mm" of one day; "anchor" is the time of that day that maps to the server start.
 */
final class Devices {
    private static final long OFFLINE_MS = 30 * 60_000L;
    private static final long STOP_MS = 180_000L;

    record Report(long t, double lat, double lng, int speed, int direction, String acc, String oil,
                  String voltage, String temperature, String satellites) {
    }

    record Device(String imei, int type, int oilStatus, JsonNode demo, List<Report> reports) {
    }

    final Map<String, Device> all = new LinkedHashMap<>();

    Devices(JsonNode data, long start) {
        long day = start / 60_000 * 60_000 - LocalTime.parse(data.get("anchor").asText()).toSecondOfDay() * 1000L;
        for (JsonNode d : data.get("devices")) {
            List<Report> reports = new ArrayList<>();
            for (JsonNode r : d.get("reports")) {
                reports.add(new Report(day + LocalTime.parse(r.get(0).asText()).toSecondOfDay() * 1000L,
                        r.get(1).asDouble(), r.get(2).asDouble(), r.get(3).asInt(), r.get(4).asInt(),
                        r.get(5).asText(), r.get(6).asText(), r.get(7).asText(), r.get(8).asText(), r.get(9).asText()));
            }
            all.put(d.get("imei").asText(), new Device(d.get("imei").asText(), d.get("deviceType").asInt(),
                    d.get("oilStatus").asInt(), d.get("demo"), reports));
        }
    }

    /** Reports of the device with from &lt; time &lt;= to, oldest first (none for an unknown device). */
    List<Report> between(String imei, long from, long to) {
        List<Report> out = new ArrayList<>();
        Device d = imei == null ? null : all.get(imei);
        if (d != null) {
            for (Report r : d.reports) {
                if (r.t > from && r.t <= to) out.add(r);
            }
        }
        return out;
    }

    Report latest(String imei, long now) {
        List<Report> rs = between(imei, Long.MIN_VALUE, now);
        return rs.isEmpty() ? null : rs.get(rs.size() - 1);
    }

    /** 2 moving, 3 static, 4 offline (no report for 30 minutes). */
    static int gpsStatus(Report r, long now) {
        return now - r.t > OFFLINE_MS ? 4 : r.speed > 0 ? 2 : 3;
    }

    /** Position and device fields of OpenVehicle from the reports up to now, or null before the first report. */
    Map<String, Object> live(String imei, long now) {
        List<Report> rs = between(imei, Long.MIN_VALUE, now);
        if (rs.isEmpty()) return null;
        Report r = rs.get(rs.size() - 1);
        int i = rs.size() - 1, a = i;
        while (i > 0 && (rs.get(i - 1).speed > 0) == (r.speed > 0)) i--;
        while (a > 0 && "1".equals(r.acc) && "1".equals(rs.get(a - 1).acc)) a--;
        long today = Instant.ofEpochMilli(now).atZone(StandInServer.ZONE).toLocalDate()
                .atStartOfDay(StandInServer.ZONE).toInstant().toEpochMilli();
        List<Report> todays = new ArrayList<>();
        for (Report x : rs) if (x.t >= today) todays.add(x);
        return m("lat", r.lat, "lng", r.lng, "speed", String.valueOf(r.speed), "direction", r.direction,
                "acc", r.acc, "accTime", fmt(rs.get(a).t), "oilVolume", r.oil, "voltage", r.voltage,
                "degree1", r.temperature, "numSatellite", r.satellites, "time", fmt(r.t), "heartbeat", fmt(r.t),
                "gpsStatus", gpsStatus(r, now), "statusTime", fmt(gpsStatus(r, now) == 4 ? r.t : rs.get(i).t),
                "isDoing", 0, "totalMiles", (long) length(rs), "todayMiles", (long) length(todays),
                "used", String.format(Locale.ROOT, "%.1f", moving(rs) / 3_600_000.0));
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static double length(List<Report> rs) {
        double d = 0;
        for (int i = 1; i < rs.size(); i++) {
            d += dist(rs.get(i - 1).lat, rs.get(i - 1).lng, rs.get(i).lat, rs.get(i).lng);
        }
        return d;
    }

    /** Milliseconds spent moving: each interval between two reports of which one has speed. */
    static long moving(List<Report> rs) {
        long t = 0;
        for (int i = 1; i < rs.size(); i++) {
            if (rs.get(i - 1).speed > 0 || rs.get(i).speed > 0) t += rs.get(i).t - rs.get(i - 1).t;
        }
        return t;
    }

    /**
     * OpenRange of the reports: speeds, moving time (s), distance (m) and the points, where a run of
     * standing reports of at least three minutes becomes one stop point (stopType 1) at its end with
     * the time it lasted (s).
     */
    static Map<String, Object> range(List<Report> rs) {
        List<Map<String, Object>> points = new ArrayList<>();
        int max = 0;
        for (int i = 0; i < rs.size(); i++) {
            Report r = rs.get(i);
            max = Math.max(max, r.speed);
            int j = i;
            while (r.speed == 0 && j + 1 < rs.size() && rs.get(j + 1).speed == 0) j++;
            long stay = rs.get(j).t - r.t;
            if (stay >= STOP_MS) {
                r = rs.get(j);
                i = j;
            }
            points.add(m("lat", r.lat, "lng", r.lng, "speed", r.speed, "time", fmt(r.t),
                    "stopType", stay >= STOP_MS ? 1 : 0, "timeInterval", stay >= STOP_MS ? stay / 1000 : 0));
        }
        long travel = moving(rs) / 1000;
        double distance = length(rs);
        return m("maxSpeed", String.valueOf(max),
                "avgSpeed", String.valueOf(travel == 0 ? 0 : Math.round(distance / travel * 3.6)),
                "travelTime", travel, "totalDistance", (long) distance, "lngLats", points);
    }

    /** Trips: each run of moving reports with the standing reports just before and after it. */
    static List<List<Report>> trips(List<Report> rs) {
        List<List<Report>> trips = new ArrayList<>();
        List<Report> trip = null;
        for (int i = 0; i < rs.size(); i++) {
            Report r = rs.get(i);
            if (r.speed > 0 && trip == null) {
                trip = new ArrayList<>();
                if (i > 0) trip.add(rs.get(i - 1));
                trips.add(trip);
            }
            if (trip != null) trip.add(r);
            if (r.speed == 0) trip = null;
        }
        return trips;
    }
}
