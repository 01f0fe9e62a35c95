package com.lanvano.health.android.utils;

/**
 * Distances in kilometres, calories in kilocalories.
 */
public class DistanceUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /** Great-circle distance between two points, in km. */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** Steps times the stride (0.415 of the height in cm for sex 1, 0.413 otherwise), in km. */
    public static float getDistanceByStep(int step, int height, int sex) {
        float stride = height * (sex == 1 ? 0.415f : 0.413f) / 100f;
        return step * stride / 1000f;
    }

    /** About 50 kcal per km walking, 70 running (running01 == 1). */
    public static float getCalorieByStep(int step, int height, int sex, int running01) {
        return getDistanceByStep(step, height, sex) * (running01 == 1 ? 70f : 50f);
    }
}
