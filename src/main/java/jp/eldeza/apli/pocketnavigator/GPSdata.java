/*
 * Holds one recorded position: a place name, latitude and longitude, a timestamp as a Calendar,
 * and optional altitude, accuracy, speed and bearing. Each optional value is paired with a flag
 * saying whether it was supplied. Instances are built from raw values, from strings parsed into
 * numbers and a calendar, or from an Android Location. setDistDir fills in the distance and
 * clockwise bearing toward a second point through BetweenPoint. Static helpers convert decimal
 * degrees to and from degrees, minutes and seconds, and map a bearing onto one of sixteen compass
 * labels.
 */
package jp.eldeza.apli.pocketnavigator;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class GPSdata {
    private String placeName;
    private double lat;
    private double lng;
    /**
     * Distance in metres and bearing in degrees toward another point; both stay 0 until setDistDir
     * or their setters run.
     */
    private double dist;
    private double dir;
    private Calendar cal = null;
    private double alt = 0;
    private float acu = 0;
    private float spd = 0;
    private float ber = 0;
    /**
     * Each flag records whether the matching alt, acu, spd or ber value was really supplied; the
     * values themselves default to 0.
     */
    private boolean altFlg = false;
    private boolean acuFlg = false;
    private boolean spdFlg = false;
    private boolean berFlg = false;

    public GPSdata(String placeName, double latitude, double longitude, Calendar cal) {
        this.placeName = placeName;
        this.lat = latitude;
        this.lng = longitude;
        this.cal = cal;
    }

    /**
     * Throws NumberFormatException if a coordinate or date part is not a number; the month string
     * is 1-based here.
     */
    public GPSdata(String placeName, String latt, String lngt, String year, String month, String dayOfMonth, String hourOfDay, String minute, String second) {
        this.placeName = placeName;
        this.lat = Double.parseDouble(latt);
        this.lng = Double.parseDouble(lngt);

        this.cal = GPSdata.changeCalFrmStr(year, month, dayOfMonth, hourOfDay, minute, second);
    }

    public GPSdata(String placeName, double latitude, double longitude, double altitude, float accuracy, float speed, float bearing, boolean altFlg, boolean acuFlg, boolean spdFlg, boolean berFlg, long time){
        this.placeName = placeName;
        this.lat = latitude;
        this.lng = longitude;
        this.alt = altitude;
        this.acu = accuracy;
        this.spd = speed;
        this.ber = bearing;
        this.altFlg = altFlg;
        this.acuFlg = acuFlg;
        this.spdFlg = spdFlg;
        this.berFlg = berFlg;

        // The epoch-millisecond time goes into a Calendar in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        this.cal = cal;
    }

    /**
     * Values are copied even when the matching has* method returns false; the flags tell readers
     * which values to trust.
     */
    public GPSdata(String placeName, Location location){
        this.placeName = placeName;
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
        this.acu = location.getAccuracy();
        this.alt = location.getAltitude();
        this.spd = location.getSpeed();
        this.ber = location.getBearing();
        this.acuFlg = location.hasAccuracy();
        this.altFlg = location.hasAltitude();
        this.spdFlg = location.hasSpeed();
        this.berFlg = location.hasBearing();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(location.getTime()));

        this.cal = cal;
    }

    public static Calendar changeCalFrmStr(String year, String month, String dayOfMonth, String hourOfDay, String minute, String second) {
        int iYear = Integer.parseInt(year);
        int iMonth = Integer.parseInt(month) - 1; // 0月〜
        int iDay = Integer.parseInt(dayOfMonth);
        int iHour = Integer.parseInt(hourOfDay);
        int iMin = Integer.parseInt(minute);
        int iSecond = Integer.parseInt(second);

        // GregorianCalendar is lenient by default, so out-of-range parts such as minute 75 roll
        // into the next hour instead of failing.
        return new GregorianCalendar(iYear, iMonth, iDay, iHour, iMin, iSecond);
    }

    public void setDistDir(double lat2, double lng2) {
        this.dist = BetweenPoint.calcDistance(this.lat, this.lng, lat2, lng2);
        // Subtracting from 360 turns the counter-clockwise result into a clockwise bearing; a
        // target due north gives 360, which getDirString still reads as N.
        this.dir = 360 -  BetweenPoint.calcDirection(this.lat, this.lng, lat2, lng2);
    }

    public String getTimeString() {
        // The month is shifted back to 1-based, and no field is zero-padded, so 9:05:03 prints as
        // 9:5:3.
        return cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" +
                cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
    }

    /**
     * The fraction times 60 gives minutes, and their fraction times 60 gives seconds. For 35.6825:
     * 0.6825 × 60 = 40.95, and 0.95 × 60 ≈ 57, give or take floating-point error. The casts
     * truncate toward zero, so negative input yields negative parts.
     */
    public static double degreeByouFrom10To60(double d) {
        return ((d - ((int) d)) * 60 - (int) ((d - ((int) d)) * 60)) * 60;
    }

    /**
     * Whole minutes only: 35.6825 gives 40.
     */
    public static double degreeHunFrom10To60(double d) {
        return (int) ((d - (int) d) * 60);
    }

    /**
     * Truncates toward zero, so −35.7 gives −35.
     */
    public static double degreeDoFrom10To60(double num) {
        return (int) num;
    }

    /**
     * Inverse of the three helpers above: 35, 40 and 57 give 35 + 0.6667 + 0.0158 ≈ 35.6825.
     */
    public static double degreeFrom60To10(double d, double h, double b){
        return d + h / 60 + b / 3600;
    }

    /**
     * Sixteen 22.5-degree sectors whose boundaries sit at 4.75 + 22.5k, so each sector runs from
     * 17.75 below its nominal point to 4.75 above it. Upper edges are inclusive. N wraps past
     * zero, so any negative value or any value above 342.25 gives N. NaN matches no branch and
     * returns an empty string.
     */
    public static String getDirString(double direction){
        String ret = "";
        if(direction > 342.25 || direction <= 4.75){
            ret = "N";
        }else if(direction > 4.75 && direction <= 27.25){
            ret = "NNE";
        }else if(direction > 27.25 && direction <= 49.75){
            ret = "NE";
        }else if(direction > 49.75 && direction <= 72.25){
            ret = "ENE";
        }else if(direction > 72.25 && direction <= 94.75){
            ret = "E";
        }else if(direction > 94.75 && direction <= 117.25){
            ret = "ESE";
        }else if(direction > 117.25 && direction <= 139.75){
            ret = "SE";
        }else if(direction > 139.75 && direction <= 162.25){
            ret = "SSE";
        }else if(direction > 162.25 && direction <= 184.75){
            ret = "S";
        }else if(direction > 184.75 && direction <= 207.25){
            ret = "SSW";
        }else if(direction > 207.25 && direction <= 229.75){
            ret = "SW";
        }else if(direction > 229.75 && direction <= 252.25){
            ret = "WSW";
        }else if(direction > 252.25 && direction <= 274.75){
            ret = "W";
        }else if(direction > 274.75 && direction <= 297.25){
            ret = "WNW";
        }else if(direction > 297.25 && direction <= 319.75){
            ret = "NW";
        }else if(direction > 319.75 && direction <= 342.25){
            ret = "NNW";
        }
        return ret;
    }

    /*******************************************/
    /*                 セッタ                 */
    /*******************************************/

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public void setAcu(float acu) {
        this.acu = acu;
    }

    public void setSpd(float spd) {
        this.spd = spd;
    }

    public void setBer(float ber) {
        this.ber = ber;
    }

    public void setAltFlg(boolean altFlg) {
        this.altFlg = altFlg;
    }

    public void setAcuFlg(boolean acuFlg) {
        this.acuFlg = acuFlg;
    }

    public void setSpdFlg(boolean spdFlg) {
        this.spdFlg = spdFlg;
    }

    public void setBerFlg(boolean berFlg) {
        this.berFlg = berFlg;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Moving the position does not refresh dist and dir; call setDistDir again afterwards.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setDist(double dist) {
        this.dist = dist;
    }

    public void setDir(double dir) {
        this.dir = dir;
    }

    public void setCal(Calendar cal) {
        this.cal = cal;
    }

    /*******************************************/
    /*                ゲッタ                  */
    /*******************************************/

    public double getAlt() {
        return alt;
    }

    public float getAcu() {
        return acu;
    }

    public float getSpd() {
        return spd;
    }

    public float getBer() {
        return ber;
    }

    public boolean getAltFlg() {
        return altFlg;
    }

    public boolean getAcuFlg() {
        return acuFlg;
    }

    public boolean getSpdFlg() {
        return spdFlg;
    }

    public boolean getBerFlg() {
        return berFlg;
    }

    public String getPlaceName() {
        return placeName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getDist() {
        return dist;
    }

    public double getDir() {
        return dir;
    }

    /**
     * Returns the stored Calendar itself, so a caller changing it changes this object's time.
     */
    public Calendar getCal() {
        return cal;
    }
}
