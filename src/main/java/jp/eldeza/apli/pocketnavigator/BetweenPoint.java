/*
 * Static helpers for two latitude/longitude points: the distance in metres via Android's
 * Location.distanceBetween, and a bearing in degrees built from the conversions at the end of the
 * class.
 */
package jp.eldeza.apli.pocketnavigator;

import android.location.Location;

public class BetweenPoint {
    /**
     * WGS84 ellipsoid semi-major axis in metres; MNUM equals A × (1 − E2).
     */
    public static final double WGS84_A = 6378137.0d;
    public static final double WGS84_E2 = 0.00669437999019758d;
    public static final double WGS84_MNUM = 6335439.32729246d;

    public static float calcDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[3];
        // A length of three lets the platform also store the initial and final bearings, but only
        // the distance at index 0 is returned.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static double calcDirection(double lat1, double lng1, double lat2, double lng2) {
        double lat1Rad = deg2rad(lat1);
        // Longitudes are negated, so the bearing runs counter-clockwise from north: a target due
        // east comes out near 270, which GPSdata.setDistDir turns back into 90.
        double negLng1Rad = -deg2rad(lng1);
        double lat2Rad = deg2rad(lat2);
        double negLng2Rad = -deg2rad(lng2);
        double cosLat2 = Math.cos(lat2Rad);
        double dLng = negLng2Rad - negLng1Rad;
        double direction = Math.atan2(cosLat2 * Math.sin(dLng),
                (Math.cos(lat1Rad) * Math.sin(lat2Rad)) - ((Math.sin(lat1Rad) * Math.cos(lat2Rad)) * Math.cos(dLng)));
        // atan2 yields −π..π, so adding 2π moves negative results into 0..2π.
        if(direction < 0){
            direction = direction + Math.PI * 2;
        }
        return rad2deg(direction);
    }

    public static double deg2rad(double deg){
        return deg * Math.PI / 180;
    }
    public static double rad2deg(double rad){
        return rad * 180 / Math.PI;
    }
}
