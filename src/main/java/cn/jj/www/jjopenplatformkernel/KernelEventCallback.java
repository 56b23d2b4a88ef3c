/*
 * Receives connection, message and timeout events through its public OnNotify methods and forwards
 * each to a single KernelNotify, which queues it and later hands it to the registered listener on
 * that Handler's thread. setEventListen installs the listener on the same KernelNotify; any event
 * handled while no listener is set is discarded.
 */
package cn.jj.www.jjopenplatformkernel;

import android.util.Log;

public class KernelEventCallback
{
    /**
     * Built together with this object, so the KernelNotify Handler binds to the Looper of the
     * thread that constructs this callback; that thread must have a Looper, and every listener
     * call later runs on it.
     */
    private KernelNotify kernelNotify = new KernelNotify();

    public void OnNotifyConnectExceededRetryCount(int nConnect){
        if(kernelNotify != null){
            kernelNotify.notifyConnectExceededRetryCount(nConnect);
        }else{
            Log.i("KernelEventCallback", "KernelEventCallback:OnNotifyConnectExceededRetryCount mKernelNotify == null");
        }
    }

    public void OnNotifyConnectSuccess(int nConnect){
        if(kernelNotify != null){
            kernelNotify.notifyConnectSuccess(nConnect);
        }else{
            Log.i("KernelEventCallback", "KernelEventCallback:OnNotifyConnectSuccess mKernelNotify == null");
        }
    }

    public void OnNotifyDisconnect(int nConnect){
        if(kernelNotify != null){
            kernelNotify.notifyDisconnect(nConnect);
        }else{
            Log.i("KernelEventCallback", "KernelEventCallback:OnNotifyDisconnect mKernelNotify == null");
        }
    }

    public void OnNotifyMsg(int nMsgId, int nErrorCode, byte[] msgBuf){
        if(kernelNotify != null){
            kernelNotify.notifyMsg(nMsgId, nErrorCode, msgBuf);
        }else{
            Log.i("KernelEventCallback", "KernelEventCallback:OnNotifyMsg mKernelNotify == null");
        }
    }

    /**
     * The message id given here reaches the listener's onTimeout as its only argument.
     */
    public void OnNotifyTimeout(int nMsgId){
        if(kernelNotify != null){
            kernelNotify.notifyTimeout(nMsgId);
        }else{
            Log.i("KernelEventCallback", "KernelEventCallback:OnNotifyTimeout mKernelNotify == null");
        }
    }

    public void setEventListen(KernelNotify.KernelEventListener listener){
        if(kernelNotify != null){
            kernelNotify.setEventListener(listener);
        }else{
            Log.i("KernelEventCallback", "KernelEventCallback:setEventListen mKernelNotify == null");
        }
    }
}
