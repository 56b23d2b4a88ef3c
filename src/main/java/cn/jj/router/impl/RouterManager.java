/*
 * Keeps one callback entry per event type and routes each dispatch. A registered entry gets id and
 * data; a type with no entry goes to the global callback with all three values, or is logged and
 * dropped if none is set. Registering a type again replaces its previous entry, and one-shot
 * entries are removed right after their first delivery.
 */
package cn.jj.router.impl;

import android.util.Log;

import cn.jj.router.GlobalCallback;
import cn.jj.router.ResultCallback;

import java.util.HashMap;

public class RouterManager {
    private static RouterManager instance = null;

    /**
     * Stays null until a non-null one is set, and can never be cleared afterwards.
     */
    private GlobalCallback globalCallback = null;
    /**
     * Keyed by event type, holding at most one entry per type; put replaces and remove deletes.
     */
    private HashMap<Integer, CallbackEntry> callbacks = new HashMap<Integer, CallbackEntry>();

    RouterManager() {
    }

    /**
     * Creates the shared instance on the first call and returns the same one after that.
     */
    public static RouterManager getInstance() {
        if (instance == null) {
            instance = new RouterManager();
        }
        return instance;
    }

    public void removeCallback(int all) {
        callbacks.remove(all);
    }

    public void dispatch(int all, int id, String data) {
        CallbackEntry entry = callbacks.get(all);

        // Covers types never registered and one-shot types already delivered.
        if (entry == null) {
            if (globalCallback != null) {
                globalCallback.onGlobalResult(all, id, data);
                return;
            } else {
                Log.e("JR.JJRouterManagerImpl",
                        "handleMessage: global callback is null! type is " + all);
                return;
            }
        }

        // addCallback rejects null, so entries it stored always pass this check.
        if (entry.getCallback() != null) {
            entry.getCallback().onResult(id, data);
            // Removal happens after onResult returns and only takes this entry, so a new entry that
            // the callback registers for the same type inside onResult stays.
            if (entry.getOnce() && callbacks.get(all) == entry) {
                removeCallback(all);
            }
        } else {
            Log.e("JR.JJRouterManagerImpl",
                    "handleMessage: general callback is null! type is " + all);
        }
    }

    /**
     * A null callback is ignored and leaves any existing entry in place; otherwise the new entry
     * replaces the old one, e.g. registering type 5 twice keeps only the second callback.
     */
    public void addCallback(int all, ResultCallback cb, boolean once) {
        if (cb == null) {
            Log.e("JR.JJRouterManagerImpl", "addCallback: cb is null!");
            return;
        }

        CallbackEntry entry = new CallbackEntry(cb, once);
        callbacks.put(all, entry);
    }

    /**
     * Null is ignored with a log, so once set the global callback cannot be unset.
     */
    public void setGlobalCallback(GlobalCallback gcb) {
        if (gcb == null) {
            Log.e("JR.JJRouterManagerImpl", "setGlobalCallback: cb is null!");
            return;
        }
        globalCallback = gcb;
    }

}
