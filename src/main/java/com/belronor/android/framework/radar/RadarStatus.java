/*
 * Holds one radar site's state and turns it into a seven-field comma-separated line and back
 * again; createFrom reads what saveToString writes. equals and hashCode use every field except
 * lastUpdatedStr, so two records that differ only in update time count as equal. getBounds builds
 * a box around the centre, given a distance that can be widened by the site's range.
 */
package com.belronor.android.framework.radar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.WSIMapMercatorProjectionUtils;

import java.util.Locale;

/**
 * Radar status class.
 * Instances are saved as comma separated strings by the RadarStatusManager.
 * 
 */
public class RadarStatus {
    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_OFFLINE = "offline";

    public String site; // site identifier
    public String status; // current status
    public String lastUpdatedStr; // last updated
    public LatLng center; // lat/lng of radar center
    public int rangeKm; // in km
    public String tesseraId; // layer id in tessera

    // create a radar status set from radar status string
    public static RadarStatus createFrom(String str) {
        // Returns null for null input, for any field count other than seven, or when a number
        // fails to parse. String.split drops trailing empty fields, so a line with an empty last
        // field gives six pieces and null.
        RadarStatus ret = null;
        String[] pieces = null;

        if (str != null) {
            pieces = str.split(",");
        }

        if (pieces != null && pieces.length == 7) {
            try {
                ret = new RadarStatus();
                ret.site = pieces[0];
                ret.status = pieces[1];
                ret.lastUpdatedStr = pieces[2];
                double lat = Double.parseDouble(pieces[3]);
                double lng = Double.parseDouble(pieces[4]);
                ret.center = new LatLng(lat, lng);
                // The range is parsed as a double and rounded, so "100.6" becomes 101 while
                // saveToString's whole number reads back unchanged.
                ret.rangeKm = (int) Math.round(Double.parseDouble(pieces[5]));
                ret.tesseraId = pieces[6];

            } catch (Exception e) {
                ret = null;
            }
        }

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = true;
        if (this == o)
            return true;

        if (o == null || !(o instanceof RadarStatus)) {
            return false;
        }

        RadarStatus rhs = (RadarStatus) o;
        // lastUpdatedStr is left out, so a change in update time alone does not make two statuses
        // differ.
        if (!ObjUtils.equals(this.site, rhs.site)
                || !ObjUtils.equals(this.status, rhs.status)
                || !ObjUtils.equals(this.center, rhs.center)
                || this.rangeKm != rhs.rangeKm
                || !ObjUtils.equals(this.tesseraId, rhs.tesseraId)) {
            ret = false;
        }

        return ret;
    }

    /**
     * Both distances are in kilometres and are converted to metres. For example, distanceKm 10
     * with rangeKm 230 and extendToRange true gives 240000 m, applied north-east and then
     * south-west of the centre.
     */
    public LatLngBounds getBounds(boolean extendToRange, double distanceKm) {
        double dist = distanceKm;
        if (extendToRange) {
            dist += rangeKm;
        }

        dist = dist * 1000;
        LatLng northeast = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(center, dist, dist);
        LatLng southwest = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(center, -dist, -dist);

        return LatLngBounds.builder().include(northeast).include(southwest).build();
    }

    @Override
    public int hashCode() {
        // Sums the hashes of exactly the fields equals compares, so equal objects get equal
        // hashes.
        return ObjUtils.hashCode(site) + ObjUtils.hashCode(status)
                + ObjUtils.hashCode(center) + ObjUtils.hashCode(rangeKm)
                + ObjUtils.hashCode(tesseraId);
    }

    // status is online?
    public boolean isOnline() {
        // Needs status to be set, and the match is case-sensitive.
        return status.equals(STATUS_ONLINE);
    }

    // string is using comma separated value
    // site name, site online/offline, last updated time, lat, lng, range in
    // km, tesserta id
    public String saveToString() {
        // Locale.US keeps '.' as the decimal mark, because a locale comma would add fields and
        // break createFrom. %f writes six decimals, so coordinates are rounded to six places when
        // saved.
        return String.format(Locale.US, "%s,%s,%s,%f,%f,%d,%s", site, status,
                lastUpdatedStr, center.latitude, center.longitude, rangeKm, tesseraId);
    }
}
