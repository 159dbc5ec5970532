/*
 * Connects game modules to the Play in-app billing service (API version 3) and turns their
 * support, item, purchase, restore and consume requests into BillingManager events. init records
 * each module's item list and verification key and, for the first module, binds the service and
 * starts one worker thread. Later requests become Runnables on that thread, which runs them one at
 * a time and only once the service binder has arrived. A purchase launches the store's intent with
 * a request code from PluginRegistry, and onActivityResult maps that code back to its module and
 * item through pendingPurchases, checks the result and consumes consumable items. dispose drops a
 * module and, once none remain, unbinds and stops the worker.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.billing.Purchase;
import com.hg.android.cocos2dx.hgutil.billing.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingBackendGooglePlay implements BillingBackend, IActivityResultListener {
    
    /**
     * Suffix appended to "<module>." to form the property key that init reads for the key later
     * passed to Security.verifyPurchase.
     */
    public static final String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";
    
    /**
     * Per-module item lists and keys, keyed by module identifier; dispose tears down the shared
     * connection and worker only when this map is empty.
     */
    private HashMap<String, BillingData> backendData_ = new HashMap<String, BillingData>();
    
    /**
     * One worker shared by all modules; it exists only between the first init and the dispose of
     * the last module, so every scheduling method needs init to have run first.
     */
    private BillingWorkerThread workerThread;
    
    /**
     * Set by the connection callbacks and non-null while connected; the worker holds back queued
     * tasks while it is null.
     */
    IInAppBillingService mService;
    
    /**
     * Non-null from the first bind until dispose unbinds, so init binds only once and dispose
     * unbinds only once.
     */
    ServiceConnection      mServiceConn;
    
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, PendingRequest> pendingPurchases = new HashMap<Integer, PendingRequest>();
    
    /**
     * Response code the billing service uses for success.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    
    /**
     * Binding, package name lookups and intent launches all go through the application's current
     * Activity instance.
     */
    private Activity getActivity() {
        return Application.getInstance();
    }
    
    /**
     * Reads "RESPONSE_CODE" from a service reply. A missing entry gives -1, an Integer is used as
     * is, a Long is narrowed to int, and any other type keeps the initial OK value. Example: a
     * Long 7 gives 7, and an absent key gives -1.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        Object resultCodeObj = bundle.get("RESPONSE_CODE");
        int responseCode = BILLING_RESPONSE_RESULT_OK;
        if (resultCodeObj == null) {
            responseCode = -1;
        } else if (resultCodeObj instanceof Integer) {
            responseCode = ((Integer) resultCodeObj).intValue();
        } else if (resultCodeObj instanceof Long) {
            responseCode = (int) ((Long) resultCodeObj).longValue();
        }
        
        return responseCode;
    }
    
    @Override
    public void dispose(String moduleIdentifier) {
        if (BillingManager.enableLogs) {
            Log.i("InAppBilling", "BillingBackendGooglePlay: dispose(" + moduleIdentifier + ")");
        }
        
        // Removing an unknown identifier changes nothing, but the teardown check below still runs.
        backendData_.remove(moduleIdentifier);
        
        // Destroy service connection and worker thread if all modules are gone
        if (backendData_.size() == 0 && mServiceConn != null) {
            if (BillingManager.enableLogs) {
                Log.i("InAppBilling", "BillingBackendGooglePlay: destroy service connection and worker thread");
            }
            
            // Unbinding and clearing mServiceConn lets a later init bind again. Once the worker is
            // told to stop, it never runs Runnables that are still queued.
            getActivity().unbindService(mServiceConn);
            mServiceConn = null;
            workerThread.dispose();
            workerThread = null;
        }
    }
    
    @Override
    public void init(String moduleIdentifier, HashMap<String, String> properties) {
        if (BillingManager.enableLogs) {
            Log.i("InAppBilling", "BillingBackendGooglePlay: init(" + moduleIdentifier + ")");
        }
        // Each init builds fresh data, so calling it again for the same module replaces that
        // module's item list instead of merging into it.
        BillingData billingData = new BillingData();
        
        // read all consumable item identifiers
        int itemID = 0;
        // Reads "<module>.billingmanager.consumable.item.0", ".1", and so on, and stops at the
        // first index whose lookup yields null, so the numbering must be contiguous. With .0 and
        // .1 set and .2 absent, .3 is never read. The post-increment advances the index before the
        // check.
        while (true) {
            String itemName = Utility.getStringProperty(moduleIdentifier + ".billingmanager.consumable.item."
                    + (itemID++), properties, true, null);
            if (itemName == null)
                break;
            ItemData item_data = new ItemData(itemName, true);
            billingData.itemData_.add(item_data);
            
            if (BillingManager.enableLogs) {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Register consumeable Item " + itemName);
            }
        }
        
        // read all managed (non-consumable) item identifiers
        itemID = 0;
        // Same contiguous scan for managed items, appended after the consumables. Because
        // getIsConsumeableItem takes the first match, an identifier listed in both groups counts
        // as consumable.
        while (true) {
            String itemName = Utility.getStringProperty(moduleIdentifier + ".billingmanager.managed.item."
                    + (itemID++), properties, true, null);
            if (itemName == null)
                break;
            ItemData item_data = new ItemData(itemName, false);
            billingData.itemData_.add(item_data);
            
            if (BillingManager.enableLogs) {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Register managed Item " + itemName);
            }
        }
        
        // When the property is absent, the given fallback string becomes the key used for
        // signature verification.
        billingData.developerKey = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_DEVELOPER_KEY, properties, true,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY");
        
        backendData_.put(moduleIdentifier, billingData);
        
        // Only the first module to reach init creates the connection and worker; later modules
        // reuse them.
        if (mServiceConn == null) {
            if (BillingManager.enableLogs) {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Create service connection and worker thread");
            }
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // With the binder cleared, the worker pauses again before its next task until
                    // onServiceConnected runs.
                    mService = null;
                }
                
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                    // Wakes the worker, which may already have tasks queued while waiting for the
                    // binder. notify requires the worker's monitor, hence the synchronized block.
                    synchronized (workerThread) {
                        workerThread.notify();
                    }
                }
            };
            
            // The worker is started before binding so that it exists when onServiceConnected
            // notifies it.
            workerThread = new BillingWorkerThread();
            workerThread.start();
            
            // The explicit package limits the bind to the Play Store app's billing service.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }
    
    @Override
    public void isBillingSupported(final String moduleIdentifier) {
        
        // Like every service call here, this is queued as a Runnable. It runs on the worker after
        // earlier requests and only once the binder is available.
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                if (BillingManager.enableLogs) {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: isBillingSupported(" + moduleIdentifier + ")");
                }
                
                String packageName = getActivity().getPackageName();
                try {
                    // Asks whether "inapp" items are supported for this app's package under API
                    // version 3.
                    int response = mService.isBillingSupported(3, packageName, "inapp");
                    
                    if (BillingManager.enableLogs) {
                        Log.i("InAppBilling", "BillingBackendGooglePlay: isBillingSupported returned response: " + response);
                    }
                    
                    // A non-OK response and a RemoteException both fall through to the false event
                    // below, so exactly one supported event fires per run.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier, true);
                        return;
                    }
                } catch (RemoteException e) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
                    }
                }
                BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier, false);
            }
        };
        
        workerThread.scheduleRunnable(r);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        
        if (BillingManager.enableLogs) {
            Log.i("InAppBilling", "BillingBackendGooglePlay: Received activity result: " + requestCode);
        }
        // Removing the entry means each request code is handled at most once. The listener is
        // unregistered whether or not a pending request was found.
        PendingRequest request = pendingPurchases.remove(requestCode);
        PluginRegistry.unregisterActivityResultListener(requestCode);
        
        if (request == null) {
            Log.e("InAppBilling", "BillingBackendGooglePlay: Cannot find a pending request for code " + requestCode);
        } else {
            final String itemIdentifier = request.itemIdentifier;
            final String moduleIdentifier = request.moduleIdentifier;
            
            if (BillingManager.enableLogs) {
                Log.i("InAppBilling", "BillingBackendGooglePlay: Pending Request Info: " + moduleIdentifier + " Item: "
                        + itemIdentifier);
            }
            
            // Without response data nothing can be verified, so the purchase is reported as failed
            // with code 8.
            if (responseIntent == null) {
                if (BillingManager.enableLogs) {
                    Log.e("InAppBilling", "BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
                }
                BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
            } else {
                int responseCode = 0;
                // A missing "RESPONSE_CODE" defaults to 0, which is the OK value, so in that case
                // resultCode alone decides the branch.
                responseCode = responseIntent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = responseIntent.getStringExtra("INAPP_PURCHASE_DATA");
                String purchaseSignature = responseIntent.getStringExtra("INAPP_DATA_SIGNATURE");
                
                // -1 is the value of Activity.RESULT_OK, so success needs the activity to succeed
                // and the service to reply OK.
                if (resultCode == -1 && responseCode == BILLING_RESPONSE_RESULT_OK) {
                    if (purchaseData == null || purchaseSignature == null) {
                        if (BillingManager.enableLogs) {
                            Log.e("InAppBilling",
                                    "BillingBackendGooglePlay: Could not determine purchase or signature data");
                        }
                        BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                    } else {
                        try {
                            Purchase purchase = new Purchase(purchaseData, purchaseSignature);
                            // The SKU inside the signed purchase JSON must match the item this
                            // request code was registered for; a mismatch fails the transaction.
                            if (!purchase.getSku().equals(itemIdentifier)) {
                                if (BillingManager.enableLogs) {
                                    Log.e("InAppBilling",
                                            "BillingBackendGooglePlay: Unexpected Item Identifier in purchase data: "
                                                    + purchase.getSku());
                                }
                                BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                            } else {
                                // The module may have been disposed while the purchase screen was
                                // open; in that case no key is available and the purchase is
                                // reported as failed.
                                BillingData billingData = backendData_.get(moduleIdentifier);
                                if (billingData == null) {
                                    if (BillingManager.enableLogs) {
                                        Log.e("InAppBilling", "BillingBackendGooglePlay: invalid module");
                                    }
                                    BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                                } else {
                                    // Checked after parsing and the SKU comparison, and with the
                                    // key read from this module's properties in init.
                                    boolean verified = Security.verifyPurchase(billingData.developerKey, purchaseData, purchaseSignature);
                                    if (!verified) {
                                        if (BillingManager.enableLogs) {
                                            Log.e("InAppBilling",
                                                    "BillingBackendGooglePlay: Signature verification failed");
                                        }
                                        BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                                    } else {
                                        
                                        // continue with purchase processing
                                        if (BillingManager.enableLogs) {
                                            Log.i("InAppBilling", "BillingBackendGooglePlay: Purchase Success");
                                        }
                                        // Completion is reported before consumption is requested.
                                        // Managed items get no consume call.
                                        BillingManager.fireOnCompleteTransaction(moduleIdentifier, itemIdentifier);
                                        
                                        if (billingData.getIsConsumeableItem(itemIdentifier)) {
                                            if (BillingManager.enableLogs) {
                                                Log.i("InAppBilling",
                                                        "BillingBackendGooglePlay: Consuming purchase: "
                                                                + purchase.getToken());
                                            }
                                            requestConsumePurchase(purchase.getToken());
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (BillingManager.enableLogs) {
                                Log.e("InAppBilling", "BillingBackendGooglePlay: exception parsing the server response",
                                        e);
                            }
                            BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                        }
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: Error processing purchase request");
                    }
                    BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: Error processing purchase request: User cancelled");
                    }
                    // A cancelled activity is reported with code 1; every other failure path in
                    // this method uses code 8.
                    BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 1);
                } else {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: Error processing purchase request: Unkown error");
                    }
                    BillingManager.fireOnFailedTransaction(moduleIdentifier, itemIdentifier, 8);
                }
            }
        }
    }
    
    @Override
    public void requestItemInformation(final String moduleIdentifier) {
        
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                if (BillingManager.enableLogs) {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: isBillingSupported(" + moduleIdentifier + ")");
                }
                
                // Runs on the worker, so a module disposed after scheduling is skipped here, and
                // the finished event is not fired.
                BillingData billingData = backendData_.get(moduleIdentifier);
                if (billingData == null) {
                    if (BillingManager.enableLogs) {
                        Log.w("InAppBilling", "BillingBackendGooglePlay: invalid module");
                    }
                    return;
                }
                // The query lists every registered item of the module, consumable and managed, in
                // registration order.
                ArrayList<String> skuList = new ArrayList<String>();
                int size = billingData.itemData_.size();
                
                for (int i = 0; i < size; ++i) {
                    if (BillingManager.enableLogs) {
                        Log.i("InAppBilling", "BillingBackendGooglePlay: Request Info for Item: "
                                + billingData.itemData_.get(i).itemIdentifier);
                    }
                    skuList.add(billingData.itemData_.get(i).itemIdentifier);
                }
                
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                
                String packageName = getActivity().getPackageName();
                try {
                    Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
                    
                    int response = getResponseCodeFromBundle(skuDetails);
                    
                    if (BillingManager.enableLogs) {
                        Log.i("InAppBilling", "BillingBackendGooglePlay: getSkuDetails returned response: " + response);
                    }
                    
                    // Only an OK reply produces item events. Each DETAILS_LIST entry is parsed as
                    // JSON for "productId", "price" and "title". A parse error stops the loop, and
                    // events already fired for earlier entries stand.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        
                        if (BillingManager.enableLogs) {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: Response contains " + responseList.size()
                                    + " items");
                        }
                        
                        for (String thisResponse : responseList) {
                            JSONObject json = new JSONObject(thisResponse);
                            String itemIdentifier = json.getString("productId");
                            String itemPrice = json.getString("price");
                            String itemName = json.getString("title");
                            
                            if (BillingManager.enableLogs) {
                                Log.i("InAppBilling", "BillingBackendGooglePlay: received item information: "
                                        + itemIdentifier + " Name: " + itemName + " Price: " + itemPrice);
                            }
                            
                            BillingManager.fireOnReceivedItemInformation(moduleIdentifier, itemIdentifier, itemName,
                                    itemPrice);
                        }
                    }
                } catch (RemoteException e) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
                    }
                } catch (JSONException e) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception parsing the server response", e);
                    }
                }
                // Reached after success, a non-OK reply or either exception, so listeners can
                // treat it as the end of this module's item events.
                BillingManager.fireOnReceivedItemInformationFinished(moduleIdentifier);
            }
        };
        
        workerThread.scheduleRunnable(r);
    }
    
    @Override
    public void requestPurchase(final String moduleIdentifier, final String itemID) {
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                if (BillingManager.enableLogs) {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: requestPurchase(" + moduleIdentifier + ", "
                            + itemID + ")");
                }
                String packageName = getActivity().getPackageName();
                try {
                    // The null developer payload argument attaches no extra data to the purchase.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, packageName, itemID, "inapp", null);
                    int response = getResponseCodeFromBundle(buyIntentBundle);
                    
                    if (BillingManager.enableLogs) {
                        Log.i("InAppBilling", "BillingBackendGooglePlay: getBuyIntent returned response: " + response);
                    }
                    
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // The request code from PluginRegistry links the later onActivityResult
                        // call back to this module and item. It is stored in pendingPurchases
                        // before the intent is launched so the result can always find it.
                        PendingRequest pr = new PendingRequest(moduleIdentifier, itemID);
                        final int requestCode = PluginRegistry.registerActivityResultListener(BillingBackendGooglePlay.this);
                        pendingPurchases.put(requestCode, pr);
                        
                        if (BillingManager.enableLogs) {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: RequestCode for purchasing item " + itemID
                                    + ": " + requestCode);
                        }
                        
                        // The returned code is matched in onActivityResult. Returning here skips
                        // the failure event, which fires only for a non-OK reply or when the
                        // service call or launch throws.
                        getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                                new Intent(), 0, 0, 0);
                        return;
                    }
                } catch (RemoteException e) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
                    }
                } catch (IntentSender.SendIntentException e) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling", "BillingBackendGooglePlay: exception sending purchase intent", e);
                    }
                }
                BillingManager.fireOnFailedTransaction(moduleIdentifier, itemID, 8);
            }
        };
        
        workerThread.scheduleRunnable(r);
    }
    
    @Override
    public void requestRestoreTransactions(final String moduleIdentifier) {
        
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                if (BillingManager.enableLogs) {
                    Log.i("InAppBilling", "BillingBackendGooglePlay: requestRestoreTransactions(" + moduleIdentifier
                            + ")");
                }
                // Starts paging with no continuation token; each page is handled by
                // restoreTransactionRecursive.
                restoreTransactionRecursive(moduleIdentifier, null);
            }
        };
        
        workerThread.scheduleRunnable(r);
    }
    
    /**
     * Fetches one page of owned "inapp" purchases, reports each verified one as restored and
     * consumes the consumable ones. It then recurses with the page's continuation token until none
     * is returned. Example: two pages mean two getPurchases calls, the second carrying the first
     * page's token. A non-OK reply, missing lists or a RemoteException end the restore without any
     * event.
     */
    private void restoreTransactionRecursive(String moduleIdentifier, String continueToken) {
        try {
            String packageName = getActivity().getPackageName();
            Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", continueToken);
            
            int response = getResponseCodeFromBundle(ownedItems);
            if (BillingManager.enableLogs) {
                Log.i("InAppBilling", "BillingBackendGooglePlay: getPurchases returned response: " + response);
            }
            
            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String newContinueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                
                if (signatureList == null || ownedSkus == null || purchaseDataList == null) {
                    if (BillingManager.enableLogs) {
                        Log.e("InAppBilling",
                                "BillingBackendGooglePlay: error restoring transactions: Invalid data");
                    }
                } else {
                    
                    String itemIdentifier;
                    // The three lists are read at the same index i, so they are treated as
                    // parallel; the purchase data list sets the count.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        itemIdentifier = ownedSkus.get(i);
                        if (BillingManager.enableLogs) {
                            Log.i("InAppBilling", "BillingBackendGooglePlay: Restoring purchase for item "
                                    + itemIdentifier);
                        }
                        
                        // The module is looked up again for each purchase. If it is gone, the
                        // whole restore stops, including any later pages.
                        BillingData billingData = backendData_.get(moduleIdentifier);
                        if (billingData == null) {
                            if (BillingManager.enableLogs) {
                                Log.e("InAppBilling", "BillingBackendGooglePlay: invalid module");
                            }
                            return;
                        }
                        
                        // Unlike onActivityResult, verification comes before JSON parsing. The
                        // item identifier is taken from the owned-items list rather than from the
                        // purchase data.
                        boolean verified = Security.verifyPurchase(billingData.developerKey, purchaseData, signature);
                        if (!verified) {
                            if (BillingManager.enableLogs) {
                                Log.e("InAppBilling", "BillingBackendGooglePlay: Signature verification failed");
                            }
                        } else {
                            // continue restoring purchase
                            try {
                                Purchase purchase = new Purchase(purchaseData, signature);
                                
                                if (BillingManager.enableLogs) {
                                    Log.i("InAppBilling", "BillingBackendGooglePlay: Restore Success");
                                }
                                
                                BillingManager.fireOnRestoreTransaction(moduleIdentifier, itemIdentifier);
                                
                                // Managed items stay owned and are restored again on every later
                                // restore, while consumed items are not returned by later pages or
                                // calls.
                                if (billingData.getIsConsumeableItem(itemIdentifier)) {
                                    if (BillingManager.enableLogs) {
                                        Log.i("InAppBilling",
                                                "BillingBackendGooglePlay: Consuming purchase: " + purchase.getToken());
                                    }
                                    requestConsumePurchase(purchase.getToken());
                                }
                                
                            } catch (JSONException e) {
                                if (BillingManager.enableLogs) {
                                    Log.e("InAppBilling", "BillingBackendGooglePlay: exception parsing the server response",
                                            e);
                                }
                            }
                        }
                    }
                    // fetch the next page of purchases, if any
                    if (newContinueToken != null) {
                        restoreTransactionRecursive(moduleIdentifier, newContinueToken);
                    }
                }
                return;
            }
        } catch (RemoteException e) {
            if (BillingManager.enableLogs) {
                Log.e("InAppBilling", "BillingBackendGooglePlay: exception calling the service", e);
            }
        }
    }
    
    /**
     * Consumes on whichever thread calls it. The service's reply is not read and a RemoteException
     * is caught with no further action, so callers learn nothing about the outcome.
     */
    private void requestConsumePurchase(final String token) {
        String packageName = getActivity().getPackageName();
        try {
            mService.consumePurchase(3, packageName, token);
        } catch (RemoteException e) {
        }
    }
    
    /**
     * Runs queued billing Runnables one after another, waiting on its own monitor until the
     * service is connected and work exists. Both scheduleRunnable and onServiceConnected wake it.
     */
    private class BillingWorkerThread extends Thread {
        private Queue<Runnable> workerQueue = new ConcurrentLinkedQueue<Runnable>();
        
        /**
         * Cleared only by dispose; the loop checks it on each pass and after each wake-up.
         */
        private boolean isActive = true;
        
        public BillingWorkerThread() {
            super("BillingWorkerThread");
        }
        
        public void dispose() {
            isActive = false;
            synchronized (this) {
                notify();
            }
        }
        
        @Override
        public void run() {
            // Each pass runs at most one task, then rechecks the service and the queue.
            while (isActive) {
                
                // wait until the service is connected and there is work to do
                while (mService == null || workerQueue.size() == 0) {
                    synchronized (this) {
                        try {
                            // checked again under the lock: work or a connection that arrives
                            // between the check above and this wait would otherwise not wake it,
                            // nor would a dispose
                            if (isActive && (mService == null || workerQueue.size() == 0))
                                wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    // After any wake-up, a dispose ends the thread at once, even if tasks are
                    // still queued.
                    if (!isActive)
                        return;
                }
                
                // poll can return null if the queue was emptied in between, so the null check
                // guards the call to run.
                Runnable r = workerQueue.poll();
                if (r != null) {
                    r.run();
                }
            }
        }
        
        /**
         * The task is added before notify so that the woken worker sees it when it rechecks the
         * queue. ConcurrentLinkedQueue lets callers on other threads add without holding the
         * monitor.
         */
        public void scheduleRunnable(Runnable r) {
            workerQueue.add(r);
            synchronized (this) {
                notify();
            }
        }
    }
    
    /**
     * Per-module configuration built in init: the items in registration order (consumables first)
     * and the key used for signature checks.
     */
    private class BillingData {
        public ArrayList<ItemData> itemData_ = new ArrayList<ItemData>();
        public String developerKey;
        
        /**
         * Linear search that returns the flag of the first item with this identifier. An
         * unregistered identifier returns false, so such a purchase is never consumed.
         */
        public boolean getIsConsumeableItem(String itemIdentifier) {
            
            int size = itemData_.size();
            
            for (int i = 0; i < size; ++i) {
                if (itemData_.get(i).itemIdentifier.equals(itemIdentifier)) {
                    return itemData_.get(i).isConsumeable;
                }
            }
            return false;
        }
    };
    
    /**
     * One registered product identifier, together with whether it is consumed after a purchase or
     * restore.
     */
    private class ItemData {
        final String  itemIdentifier;
        final boolean isConsumeable;
        
        public ItemData(String itemIdentifier, boolean isConsumeable) {
            this.itemIdentifier = itemIdentifier;
            this.isConsumeable = isConsumeable;
        }
    };
    
    /**
     * What a request code stands for; it is held in pendingPurchases from launch until
     * onActivityResult removes it.
     */
    private class PendingRequest {
        public final String moduleIdentifier;
        public final String itemIdentifier;
        
        public PendingRequest(String moduleIdentifier, String itemIdentifier) {
            this.moduleIdentifier = moduleIdentifier;
            this.itemIdentifier = itemIdentifier;
        }
    }
}
