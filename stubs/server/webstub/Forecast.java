/*
 * Answers every request by calculation alone, so unlike Dark Sky its weather follows no
 * observation; json assembles the body from hour and day, which draw on celsius, noise and sun.
 */
package webstub;

import java.util.Locale;

/**
 * Part of the web-services stand-in: a forecast of the Dark Sky form computed from the latitude,
 * longitude and time it is asked for. Temperatures are in Fahrenheit, wind in mph, pressure in
 * hPa. The climate follows latitude, season and the hour of the day; cloud, wind and rain vary
 * from place to place and hour to hour through a hash of both, so that a place gets the same
 * weather for the same hour on every request.
 */
final class Forecast {
    private static final String[] SUMMARIES = {"clear", "Clear", "partly-cloudy", "Partly Cloudy",
            "cloudy", "Overcast", "rain", "Rain", "snow", "Snow", "sleet", "Sleet", "wind", "Windy", "fog", "Foggy"};

    private Forecast() {
    }

    /** timeMachine: hourly data of the asked day and that day alone, as the time-machine request. */
    static String json(double lat, double lng, long time, boolean timeMachine) {
        long offset = Math.round(lng / 15);
        long dayStart = Math.floorDiv(time + offset * 3600, 86400) * 86400 - offset * 3600;
        long hourStart = timeMachine ? dayStart : time / 3600 * 3600;
        // Dark Sky names the place's IANA zone; here the zone is Etc/GMT plus whole hours from
        // longitude / 15, and the offset is those same hours, with no daylight saving.
        StringBuilder json = new StringBuilder("{\"latitude\":").append(lat).append(",\"longitude\":").append(lng)
                .append(",\"timezone\":\"").append(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+")
                        + Math.abs(offset)).append("\",\"offset\":").append(offset)
                .append(",\"currently\":").append(hour(lat, lng, time))
                .append(",\"hourly\":{\"summary\":\"").append(summary(lat, lng, time)).append("\",\"data\":[");
        for (int i = 0; i < (timeMachine ? 24 : 49); i++) {
            json.append(i > 0 ? "," : "").append(hour(lat, lng, hourStart + i * 3600L));
        }
        json.append("]},\"daily\":{\"summary\":\"").append(summary(lat, lng, dayStart + 12 * 3600)).append("\",\"data\":[");
        for (int i = 0; i < (timeMachine ? 1 : 8); i++) {
            json.append(i > 0 ? "," : "").append(day(lat, lng, dayStart + i * 86400L));
        }
        return json.append("]}}").toString();
    }

    /** Mean temperature of the day in Celsius: cooler towards the poles, seasons by hemisphere. */
    static double meanCelsius(double lat, long time) {
        double season = Math.sin(2 * Math.PI * (dayOfYear(time) - 80) / 365.0) * Math.signum(lat);
        return 27 - 0.35 * Math.abs(lat) + 0.15 * Math.abs(lat) * season;
    }

    static double celsius(double lat, double lng, long time) {
        double solarHour = ((time / 3600.0 + lng / 15) % 24 + 24) % 24;
        double spell = 8 * (noise(lat, lng, Math.floorDiv(time, 86400) * 86400, 10) - 0.5);
        return meanCelsius(lat, time) + spell + 5 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
    }

    /** A value in [0, 1) that stays the same for a place (to 0.1 degree) and an hour. */
    static double noise(double lat, double lng, long time, int salt) {
        long h = Math.round(lat * 10) * 73856093L ^ Math.round(lng * 10) * 19349663L ^ (time / 3600) * 83492791L ^ salt;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    static long[] sun(double lat, double lng, long dayStart) {
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(dayStart)) / 365.0);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        long noon = Math.floorDiv(dayStart + 43200, 86400) * 86400 + Math.round((12 - lng / 15) * 3600);
        return new long[]{noon - Math.round(halfDay * 3600), noon + Math.round(halfDay * 3600)};
    }

    private static int dayOfYear(long time) {
        return (int) (Math.floorMod(time, 31556952L) / 86400);
    }

    private static String icon(double lat, double lng, long time) {
        double c = celsius(lat, lng, time);
        double cloud = noise(lat, lng, time / 10800 * 10800, 1);
        double rain = noise(lat, lng, time / 10800 * 10800, 2);
        long[] sun = sun(lat, lng, Math.floorDiv(time, 86400) * 86400);
        boolean day = time >= sun[0] && time < sun[1];
        if (cloud > 0.7 && rain > 0.5) {
            return c < 0 ? "snow" : c < 2 ? "sleet" : "rain";
        }
        if (noise(lat, lng, time / 10800 * 10800, 3) > 0.93) {
            return cloud > 0.5 ? "fog" : "wind";
        }
        return cloud > 0.75 ? "cloudy" : cloud > 0.4 ? (day ? "partly-cloudy-day" : "partly-cloudy-night")
                : day ? "clear-day" : "clear-night";
    }

    private static String summary(double lat, double lng, long time) {
        String icon = icon(lat, lng, time);
        for (int i = 0; i < SUMMARIES.length; i += 2) {
            if (icon.startsWith(SUMMARIES[i])) {
                return SUMMARIES[i + 1];
            }
        }
        return "Clear";
    }

    private static String conditions(double lat, double lng, long time, String icon) {
        double cloud = noise(lat, lng, time / 10800 * 10800, 1);
        boolean wet = icon.equals("rain") || icon.equals("snow") || icon.equals("sleet");
        double wind = 2 + noise(lat, lng, time, 4) * (icon.equals("wind") ? 30 : 15);
        double humidity = 0.4 + 0.5 * cloud;
        double c = celsius(lat, lng, time);
        return String.format(Locale.US, "\"summary\":\"%s\",\"icon\":\"%s\",\"precipIntensity\":%.3f,"
                        + "\"precipProbability\":%.2f,%s\"dewPoint\":%.2f,\"humidity\":%.2f,\"pressure\":%.1f,"
                        + "\"windSpeed\":%.2f,\"windBearing\":%d,\"cloudCover\":%.2f,\"uvIndex\":%d,"
                        + "\"visibility\":%.1f,\"ozone\":%.1f",
                summary(lat, lng, time), icon, wet ? 0.02 + 0.1 * noise(lat, lng, time, 5) : 0.0,
                wet ? 0.6 + 0.4 * noise(lat, lng, time, 6) : 0.3 * cloud,
                wet ? "\"precipType\":\"" + icon + "\"," : "", fahrenheit(c - (1 - humidity) * 20), humidity,
                1000 + 25 * noise(lat, lng, time / 86400 * 86400, 7), wind, (int) (360 * noise(lat, lng, time, 8)),
                cloud, uv(lat, lng, time, cloud), icon.equals("fog") ? 1.5 : 10.0, 280 + 40 * noise(lat, lng, time, 9));
    }

    private static int uv(double lat, double lng, long time, double cloud) {
        long[] sun = sun(lat, lng, Math.floorDiv(time, 86400) * 86400);
        if (time < sun[0] || time >= sun[1]) {
            return 0;
        }
        double height = Math.sin(Math.PI * (time - sun[0]) / (sun[1] - sun[0]));
        return (int) Math.round(11 * height * Math.cos(Math.toRadians(Math.abs(lat) * 0.8)) * (1 - 0.6 * cloud));
    }

    private static String hour(double lat, double lng, long time) {
        double c = celsius(lat, lng, time);
        double wind = 2 + noise(lat, lng, time, 4) * 15;
        return String.format(Locale.US, "{\"time\":%d,%s,\"temperature\":%.2f,\"apparentTemperature\":%.2f}",
                time, conditions(lat, lng, time, icon(lat, lng, time)), fahrenheit(c),
                fahrenheit(c - (c < 10 ? wind * 0.2 : 0)));
    }

    private static String day(double lat, double lng, long dayStart) {
        long[] sun = sun(lat, lng, dayStart);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        long minTime = dayStart;
        long maxTime = dayStart;
        for (long t = dayStart; t < dayStart + 86400; t += 3600) {
            double c = celsius(lat, lng, t);
            if (c < min) {
                min = c;
                minTime = t;
            }
            if (c > max) {
                max = c;
                maxTime = t;
            }
        }
        double moon = (((dayStart + 43200 - 947182440L) / 86400.0) / 29.530588853) % 1;
        long noon = dayStart + 12 * 3600;
        return String.format(Locale.US, "{\"time\":%d,%s,\"sunriseTime\":%d,\"sunsetTime\":%d,\"moonPhase\":%.2f,"
                        + "\"temperatureMin\":%.2f,\"temperatureMinTime\":%d,\"temperatureMax\":%.2f,"
                        + "\"temperatureMaxTime\":%d,\"apparentTemperatureMin\":%.2f,\"apparentTemperatureMax\":%.2f}",
                dayStart, conditions(lat, lng, noon, icon(lat, lng, noon).replace("night", "day")), sun[0], sun[1],
                moon < 0 ? moon + 1 : moon, fahrenheit(min), minTime, fahrenheit(max), maxTime,
                fahrenheit(min - 1), fahrenheit(max + 1));
    }

    private static double fahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }
}
