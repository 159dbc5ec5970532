/*
 * Routes billing requests from native code to a backend chosen by module identifier, and sends
 * each backend answer back through the fire methods to native code. A module's calls take effect
 * only after init has registered it. On first use, init creates the named backend class by
 * reflection; later modules naming the same class reuse that instance. dispose removes only the
 * module's entry, so the shared backend object stays cached in backendsByClass and is reused by
 * the next init for that class.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of billing modules. One backend instance is kept per backend class and shared
 * by the modules that name it; calls for an unknown module are silently ignored.
 */
public class BillingManager {

    /**
     * Every init overwrites this from its own parameters, so the module initialized last decides
     * logging for all modules.
     */
    public static boolean enableLogs = false;

    public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "billingmanager.debug.logs";

    /**
     * Cache of backend instances keyed by class name; nothing ever removes entries, not even
     * dispose.
     */
    private static HashMap<String, BillingBackend> backendsByClass = new HashMap<String, BillingBackend>();
    /**
     * Module identifier to backend; several modules can point at the same shared instance.
     */
    private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();

    /**
     * Returns null after printing the stack trace when the class cannot be found, cannot be
     * instantiated or accessed, or is not a BillingBackend.
     */
    private static BillingBackend createBackend(String className) {
        BillingBackend backend = null;
        try {
            backend = (BillingBackend) Class.forName(className).newInstance();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
        return backend;
    }

    public static void init(String backendClassName, String moduleIdentifier, HashMap<String, String> parameters) {
        // This is read before the backend exists, so an init whose class cannot be created still
        // changes the logging flag.
        enableLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, parameters, true, false);
        BillingBackend backend = backendsByClass.get(backendClassName);
        if (backend == null) {
            backend = createBackend(backendClassName);
            if (backend == null) {
                // A failed creation registers neither the class nor the module, so the module's
                // later calls are ignored.
                return;
            }
            backendsByClass.put(backendClassName, backend);
        }
        // Calling init again for the same module replaces the mapping and runs the shared
        // backend's init a second time.
        backends.put(moduleIdentifier, backend);
        backend.init(moduleIdentifier, parameters);
    }

    public static void dispose(String moduleIdentifier) {
        // Removed first, so a second dispose for the same module finds nothing and does nothing.
        BillingBackend backend = backends.remove(moduleIdentifier);
        if (backend != null) {
            backend.dispose(moduleIdentifier);
        }
    }

    public static void isBillingSupported(String moduleIdentifier) {
        BillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.isBillingSupported(moduleIdentifier);
        }
    }

    public static void requestItemInformation(String moduleIdentifier) {
        BillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestItemInformation(moduleIdentifier);
        }
    }

    public static void requestPurchase(String moduleIdentifier, String itemIdentifier) {
        BillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestPurchase(moduleIdentifier, itemIdentifier);
        }
    }

    public static void requestRestoreTransactions(String moduleIdentifier) {
        BillingBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestRestoreTransactions(moduleIdentifier);
        }
    }

    /**
     * The fire methods forward backend results to native code as they are; they do not check
     * whether the module is registered.
     */
    public static void fireOnInAppPurchaseSupported(String moduleIdentifier, boolean supported) {
        jniFireOnInAppPurchaseSupported(moduleIdentifier, supported);
    }

    public static void fireOnFailedTransaction(String moduleIdentifier, String itemIdentifier, int errorCode) {
        jniFireOnFailedTransaction(moduleIdentifier, itemIdentifier, errorCode);
    }

    public static void fireOnCompleteTransaction(String moduleIdentifier, String itemIdentifier) {
        jniFireOnCompleteTransaction(moduleIdentifier, itemIdentifier);
    }

    public static void fireOnRestoreTransaction(String moduleIdentifier, String itemIdentifier) {
        jniFireOnRestoreTransaction(moduleIdentifier, itemIdentifier);
    }

    public static void fireOnReceivedItemInformation(String moduleIdentifier, String itemIdentifier, String name, String price) {
        jniFireOnReceivedItemInformation(moduleIdentifier, itemIdentifier, name, price);
    }

    public static void fireOnReceivedItemInformationFinished(String moduleIdentifier) {
        jniFireOnReceivedItemInformationFinished(moduleIdentifier);
    }

    /**
     * These are implemented in the native library, which must be loaded before any fire method
     * runs, or the call throws UnsatisfiedLinkError.
     */
    private native static void jniFireOnInAppPurchaseSupported(String moduleIdentifier, boolean supported);
    private native static void jniFireOnFailedTransaction(String moduleIdentifier, String itemIdentifier, int errorCode);
    private native static void jniFireOnCompleteTransaction(String moduleIdentifier, String itemIdentifier);
    private native static void jniFireOnRestoreTransaction(String moduleIdentifier, String itemIdentifier);
    private native static void jniFireOnReceivedItemInformation(String moduleIdentifier, String itemIdentifier, String name, String price);
    private native static void jniFireOnReceivedItemInformationFinished(String moduleIdentifier);
}
