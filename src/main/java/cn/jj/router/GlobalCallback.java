/*
 * Fallback callback that also receives the event type, for types nobody registered.
 */
package cn.jj.router;

public interface GlobalCallback {
    public void onGlobalResult(int all, int id, String data);
}
