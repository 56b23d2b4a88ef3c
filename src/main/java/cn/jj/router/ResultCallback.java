/*
 * Callback run with the id and data of one registered event type.
 */
package cn.jj.router;

public interface ResultCallback {
    public void onResult(int id, String data);
}
