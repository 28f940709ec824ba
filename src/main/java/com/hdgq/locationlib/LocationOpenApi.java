/*
 * Sends six kinds of call to the platform as JSON POST requests and passes each parsed answer to a
 * listener. When the platform answers auth with code "0", auth keeps the token and uniqueId it was
 * given. The other five calls send that kept uniqueId instead of taking one, so they depend on an
 * earlier accepted auth. start, send and stop first stamp every note with the device's last known
 * position, trying GPS before network; pause and restart send the notes as given. When no position
 * is known or the request fails, request builds its own answer, which carries the caller's notes.
 */
package com.hdgq.locationlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Reports shipping notes to the provincial platform, whose address is the app manifest's meta-data
 * PLATFORM_URL. Each call answers its listener before it returns.
 */
public final class LocationOpenApi {
    /**
     * Only an answer whose code equals this string counts as success; every other code, including
     * the SDK's own two, goes to onFailure.
     */
    private static final String SUCCESS = "0";
    /** The SDK's own codes: the platform could not be reached; no device position is known. */
    public static final String UNREACHABLE = "-1";
    /**
     * NO_POSITION is answered before any connection is opened, so the platform never sees that
     * call.
     */
    public static final String NO_POSITION = "-2";

    /** Kept from the last auth the platform accepted; a null accessToken stands for keptToken. */
    private static String keptToken;
    /**
     * Both stay null until an auth is accepted, and a refused auth leaves the earlier pair in
     * place; until the first accepted auth, the other calls send a null uniqueId.
     */
    private static String keptUniqueId;

    public static void auth(Context context, String appId, String secret, String accessToken, String uniqueId, OnResultListener listener) {
        // auth passes its own uniqueId rather than keptUniqueId, sends an empty note array and
        // never locates, so it cannot end in NO_POSITION.
        JSONObject answer = request(context, "auth", appId, secret, accessToken, uniqueId, new ShippingNoteInfo[0], false);
        if (SUCCESS.equals(answer.getString("code"))) {
            keptToken = accessToken;
            keptUniqueId = uniqueId;
        }
        answer(answer, listener);
    }

    public static void start(Context context, String appId, String secret, String accessToken, ShippingNoteInfo[] notes, OnResultListener listener) {
        answer(request(context, "start", appId, secret, accessToken, keptUniqueId, notes, true), listener);
    }

    public static void send(Context context, String appId, String secret, String accessToken, ShippingNoteInfo[] notes, OnSendResultListener listener) {
        JSONObject answer = request(context, "send", appId, secret, accessToken, keptUniqueId, notes, true);
        // data is read before the code is checked because onFailure receives it too: the
        // platform's data on a platform failure, or the notes given when the SDK answers for
        // itself.
        List<ShippingNoteInfo> data = answer.getJSONArray("data").toJavaList(ShippingNoteInfo.class);
        if (SUCCESS.equals(answer.getString("code"))) {
            listener.onSuccess(data);
        } else {
            listener.onFailure(answer.getString("code"), answer.getString("msg"), data);
        }
    }

    /**
     * No position is taken here, so the notes go out with whatever longitude and latitude they
     * already hold, which is 0.0 for a value never set.
     */
    public static void pause(Context context, String appId, String secret, String accessToken, ShippingNoteInfo[] notes, OnResultListener listener) {
        answer(request(context, "pause", appId, secret, accessToken, keptUniqueId, notes, false), listener);
    }

    public static void restart(Context context, String appId, String secret, String accessToken, ShippingNoteInfo[] notes, OnResultListener listener) {
        answer(request(context, "restart", appId, secret, accessToken, keptUniqueId, notes, false), listener);
    }

    public static void stop(Context context, String appId, String secret, String accessToken, ShippingNoteInfo[] notes, OnResultListener listener) {
        answer(request(context, "stop", appId, secret, accessToken, keptUniqueId, notes, true), listener);
    }

    /**
     * On failure the answer's data is dropped, and only code and msg reach an OnResultListener.
     */
    private static void answer(JSONObject answer, OnResultListener listener) {
        if (SUCCESS.equals(answer.getString("code"))) {
            listener.onSuccess(answer.getJSONArray("data").toJavaList(ShippingNoteInfo.class));
        } else {
            listener.onFailure(answer.getString("code"), answer.getString("msg"));
        }
    }

    /**
     * Posts one call to the platform and returns its answer {"code", "msg", "data"}, or an answer
     * of the SDK's own, holding the notes given, when it cannot ask the platform.
     */
    private static JSONObject request(Context context, String call, String appId, String secret, String accessToken,
                                      String uniqueId, ShippingNoteInfo[] notes, boolean locate) {
        // Arrays.asList is a view of the array, so positions written below also appear in this
        // data, as in an UNREACHABLE answer.
        JSONObject failure = new JSONObject().fluentPut("data", Arrays.asList(notes));
        if (locate) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is asked only when GPS has no fix.
            Location position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (position == null) {
                position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (position == null) {
                return failure.fluentPut("code", NO_POSITION).fluentPut("msg", "no device position is known");
            }
            // Every note gets the same fix, which overwrites any position the caller put on it.
            for (ShippingNoteInfo note : notes) {
                note.setLongitude(position.getLongitude());
                note.setLatitude(position.getLatitude());
            }
        }
        // A null accessToken is replaced by keptToken here; the notes go out with any positions
        // just set.
        JSONObject body = new JSONObject().fluentPut("appId", appId).fluentPut("secret", secret).fluentPut("uniqueId", uniqueId)
                .fluentPut("accessToken", accessToken == null ? keptToken : accessToken).fluentPut("notes", notes);
        try {
            // From here on, any failure lands in the catch as UNREACHABLE, including absent
            // meta-data and a malformed address.
            String address = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.hdgq.locationlib.PLATFORM_URL");
            // The call name is appended with no separator added, so only a base address that ends
            // in a slash yields a path ending in /start.
            HttpURLConnection connection = (HttpURLConnection) new URL(address + call).openConnection();
            // Requesting output makes HttpURLConnection send a POST instead of its default GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONBytes(body));
            }
            // getInputStream throws on an HTTP error status, so a 4xx or 5xx reply also becomes
            // UNREACHABLE instead of a parsed code.
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(in, JSONObject.class);
            }
        } catch (Exception e) {
            // msg is the exception's message, which may be null.
            return failure.fluentPut("code", UNREACHABLE).fluentPut("msg", e.getMessage());
        }
    }
}
