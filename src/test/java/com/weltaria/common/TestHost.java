/*
 * Gives tests the host app and lets them declare manifest meta-data in the package info
 * Robolectric serves. It runs a local StubServer that the code under test reaches through the
 * BackupUrl meta-data, and awaitRequest pumps the main looper until a matching request arrives.
 * setStatic clears process-wide state between tests.
 */
package com.weltaria.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.weltaria.common.net.StubServer;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's side in tests: its manifest meta-data, and the stub server that BackupUrl points at.
 */
public class TestHost {

    public static UserApp app() {
        // Throws ClassCastException unless the manifest's application class is UserApp.
        return (UserApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Declares a manifest meta-data value of the host app, in the package info that its PackageManager serves.
     */
    public static void setMeta(String key, Object value) {
        PackageInfo pkg = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        if (pkg.applicationInfo.metaData == null) {
            // as on a device, the app's own getApplicationInfo() then holds no meta-data: only GET_META_DATA brings it
            pkg.applicationInfo = new ApplicationInfo(pkg.applicationInfo);
            pkg.applicationInfo.metaData = new Bundle();
        }
        ApplicationInfo info = pkg.applicationInfo;
        // Values are stored as strings, so 2 becomes "2" and true becomes "true"; a null value
        // removes the key.
        info.metaData.putString(key, value == null ? null : String.valueOf(value));
        if (value == null) {
            info.metaData.remove(key);
        }
    }

    /**
     * A stub server on a free port of this machine, set as the BackupUrl.
     */
    public static StubServer startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        StubServer server = new StubServer(0);
        setMeta("BackupUrl", server.getUrl());
        return server;
    }

    /**
     * Runs the main looper until the server has a request containing text, for 10 s at most.
     */
    public static String awaitRequest(StubServer server, String text) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit, and idling the main looper each round runs the
        // work the code posted there.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request with " + text + " in " + server.requests);
    }

    /**
     * Sets a private static field, for state that no public call resets (a new process would).
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
