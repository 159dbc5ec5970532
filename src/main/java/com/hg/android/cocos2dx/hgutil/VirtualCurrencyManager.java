/*
 * Static registry of currency backends keyed by module identifier. init creates a backend by
 * reflection from a class name, stores it and calls its init with the same data. Later requests
 * are routed by module identifier, and unknown identifiers are ignored. Earned coins are passed to
 * native code through JNI.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class VirtualCurrencyManager {
    public static final String TAG = "VirtualCurrencyManager";

    /**
     * One global flag for all backends, overwritten by every init call from that call's
     * backendData.
     */
    public static boolean enableLogs = false;
    private static HashMap<String, VirtualCurrencyBackend> backends = new HashMap<String, VirtualCurrencyBackend>();

    /**
     * Returns null after printing the stack trace if the class is missing, cannot be instantiated
     * or does not implement VirtualCurrencyBackend; it needs an accessible no-argument
     * constructor.
     */
    private static VirtualCurrencyBackend createBackend(String backendClassName) {
        VirtualCurrencyBackend backend = null;
        try {
            Class<?> backendClass = Class.forName(backendClassName);
            backend = (VirtualCurrencyBackend) backendClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch(ClassCastException e) {
            e.printStackTrace();
        }

        return backend;
    }

    /**
     * Expects the module identifier given to init; the backend is removed before its dispose runs.
     */
    public static void dispose(String backendIdentifier) {
        VirtualCurrencyBackend backend = backends.remove(backendIdentifier);
        if (backend != null) {
            backend.dispose();
        }
    }

    public static void init(String backendClassName, String moduleIdentifier, HashMap<String, String> backendData) {
        enableLogs = Utility.getBooleanProperty("virtualcurrencymanager.debug.logs", backendData, true, false);

        VirtualCurrencyBackend backend = createBackend(backendClassName);
        if (backend != null) {
            // Stored before init runs, so if init throws (Sponsorpay does for missing keys), the
            // exception reaches the caller with the entry already in the map.
            backends.put(moduleIdentifier, backend);
            backend.init(moduleIdentifier, backendData);
        }
    }


    public static void fireOnCoinsEarned(String moduleIdentifier, int coins) {
        jniFireOnCoinsEarned(moduleIdentifier, coins);
    }

    public static void requestCurrencyUpdate(String moduleIdentifier) {
        VirtualCurrencyBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestCurrencyUpdate();
        }
    }

    public static void requestOffers(String moduleIdentifier) {
        VirtualCurrencyBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestOffers();
        }
    }

    /**
     * Implemented in the native library.
     */
    private static native void jniFireOnCoinsEarned(String moduleIdentifier, int coins);

}
