package com.belronor.android.framework.utils;

import com.belronor.android.framework.exception.ConnectionException;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Service access and geometry helpers of the SDK.
 */
public final class ServiceUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final double EARTH_RADIUS_KM = 6371.0;

    private ServiceUtils() {
    }

    /**
     * The body of a GET of the URL in the given charset; a status other than 2xx or a network
     * failure is a ConnectionException.
     */
    public static String loadResourceAsString(String url, String charsetName) throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ConnectionException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString(charsetName);
            }
        } catch (ConnectionException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectionException("Cannot load " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Great-circle distance in kilometres. */
    public static double kilometersBetweenLatLng(LatLng a, LatLng b) {
        double p1 = Math.toRadians(a.latitude);
        double p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1;
        double dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Angle in radians of the direction from center to point, from asin of the y offset, in (-PI/2, 3PI/2). */
    public static double calculateASin(PointF center, PointF point) {
        double dx = point.x - center.x;
        double dy = point.y - center.y;
        double distance = Math.hypot(dx, dy);
        if (distance == 0) {
            return 0;
        }
        double angle = Math.asin(dy / distance);
        return dx < 0 ? Math.PI - angle : angle;
    }

    public static double convertToPositiveAngleIfNecessary(double angle) {
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }

    public static void calculatePointOnCircle(PointF center, double angle, float radius, PointF outPoint) {
        outPoint.set((float) (center.x + radius * Math.cos(angle)), (float) (center.y + radius * Math.sin(angle)));
    }
}
