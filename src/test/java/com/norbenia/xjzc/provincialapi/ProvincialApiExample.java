/*
 * Replays a text file of calls against the module under Robolectric and prints every callback
 * result. A "platform" line starts a ProvincialPlatform server with an appId and secret, and a
 * "position" line sets the last known GPS longitude and latitude. Blank lines and "#" lines are
 * skipped. Any other first word names a module method, and the rest of the line is a JSON array of
 * its arguments. The module is built through ProvincialPackage, as React Native would build it,
 * and after the last line the most recently started server is stopped.
 */
package com.norbenia.xjzc.provincialapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import platform.ProvincialPlatform;

/**
 * Runs the calls file named by -Dcalls as JavaScript would: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvincialApiExample {

    @Test
    public void run() throws Exception {
        NativeModule module = new ProvincialPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        ProvincialPlatform platform = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splitting at most once keeps the JSON argument text whole even when it contains
            // spaces.
            String[] words = line.trim().split("\\s+", 2);
            // A blank line trims to "" and splits into one empty word, which this check skips.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            String[] values = words.length > 1 ? words[1].split("\\s+") : new String[0];
            if (words[0].equals("platform")) {
                platform = startPlatform(values[0], values[1]);
            } else if (words[0].equals("position")) {
                position(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
            } else {
                // words[1] must be a JSON array, such as ["app1","s3cret","t1","u1"] for
                // ProvincialAuth; the callback prints the method name and its first argument.
                call(module, words[0], JSON.parseArray(words[1]), args -> System.out.println(words[0] + " " + show(args[0])));
            }
        }
        // Only the server from the last platform line is held here, so only that one is stopped.
        if (platform != null) {
            platform.stop();
        }
    }

    /** Starts the platform replacement at the address the manifest gives LocationOpenApi. */
    static ProvincialPlatform startPlatform(String appId, String secret) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String address = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.hdgq.locationlib.PLATFORM_URL");
        // Only the port of the manifest address is used, so the address needs an explicit port:
        // URL.getPort gives -1 when there is none.
        return new ProvincialPlatform(new URL(address).getPort(), appId, secret);
    }

    /** Sets the device's last known GPS position. */
    static void position(double longitude, double latitude) {
        // Only the GPS provider gets the fix, and LocationOpenApi reads GPS before the network
        // provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ((ShadowLocationManager) Shadow.extract(manager)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Invokes the module's method by name, as React Native does; a throw is printed, as JavaScript would get it. */
    private static void call(NativeModule module, String name, List<Object> args, Callback callback) throws Exception {
        // The callback goes after the parsed arguments, in the last parameter, where the module's
        // methods take it.
        List<Object> all = new ArrayList<>(args);
        all.add(callback);
        // getMethods also lists inherited public methods, and every one with this name is invoked;
        // an argument list that does not fit throws IllegalArgumentException, which is not caught
        // here.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                try {
                    method.invoke(module, all.toArray());
                } catch (InvocationTargetException e) {
                    // Only exceptions thrown inside the invoked method arrive wrapped in
                    // InvocationTargetException, and only their class and message are printed.
                    System.out.println(name + " " + e.getCause().getClass().getName() + ": " + e.getCause().getMessage());
                }
            }
        }
    }

    private static String show(Object answer) {
        // A ReadableMap is printed as JSON through toHashMap; anything else is printed through
        // String.valueOf.
        return answer instanceof ReadableMap ? JSON.toJSONString(((ReadableMap) answer).toHashMap()) : String.valueOf(answer);
    }
}
