/*
 * Pairs a registered callback with whether it is removed after its first delivery; only this
 * package can construct one.
 */
package cn.jj.router.impl;

import cn.jj.router.ResultCallback;

public class CallbackEntry {
    private ResultCallback callback = null;
    private boolean once = false;

    CallbackEntry(ResultCallback cb, boolean once) {
        this.callback = cb;
        this.once = once;
    }

    public ResultCallback getCallback() {
        return this.callback;
    }

    public boolean getOnce() {
        return this.once;
    }

}
