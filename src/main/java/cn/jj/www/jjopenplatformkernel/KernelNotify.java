/*
 * Turns events raised on any thread into Handler messages and replays them on this Handler's
 * Looper thread to one KernelEventListener. Connection events carry a boxed int in obj, while
 * kernel messages carry the id in arg1, the error code in arg2 and the payload as a String in obj.
 * handleMessage unpacks these, and kernel messages pass through notifyMsgDeal, which folds low
 * error codes into 1001 and picks the listener method by message id. The listener is read when a
 * message is handled, so a listener set after an event is queued but before it runs still receives
 * that event.
 */
package cn.jj.www.jjopenplatformkernel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Uses the implicit no-argument Handler constructor, which takes the Looper of the creating thread
 * and throws if that thread has none; handleMessage therefore runs on the creating thread whatever
 * thread calls the notify methods.
 */
public class KernelNotify extends Handler
{
    /**
     * Stays null until a non-null listener is set; while it is null, queued events are dropped
     * when handled rather than kept for later.
     */
    private KernelEventListener eventListener = null;

    /**
     * Packs msgId into arg1 and nErrorCode into arg2, and turns the buffer into a String with the
     * platform default charset before queueing, so the listener gets text rather than bytes. A
     * null buffer becomes an empty string, so jsonResp is never null downstream. Example:
     * notifyMsg(7, 0, bytes) is later delivered as onKernelEvent7(0, text).
     */
    public  void notifyMsg(int msgId, int nErrorCode, byte[] msgBuf) {
        if(msgBuf != null){
            sendMessage(obtainMessage(HANDLER_ON_IOS_NOTIFY_MSG, msgId, nErrorCode, new String(msgBuf)));
        }else{
            sendMessage(obtainMessage(HANDLER_ON_IOS_NOTIFY_MSG, msgId, nErrorCode, new String()));
        }
    }

    /**
     * Null is ignored, so a listener once set can be replaced by another but never cleared here; a
     * replacement also receives every event still waiting in the queue.
     */
    public  void setEventListener(KernelEventListener listener) {
        if (listener != null) {
            eventListener = listener;
        }
    }

    /**
     * The connection value is boxed into obj because these messages use only what and obj;
     * handleMessage casts obj back to Integer.
     */
    public  void notifyConnectExceededRetryCount(int nConnect) {
        sendMessage(obtainMessage(HANDLER_ON_IOS_NOTIFY_CONNECT_EXCEEDED_RETRY_COUNT, Integer.valueOf(nConnect)));
    }

    public  void notifyConnectSuccess(int nConnect) {
        sendMessage(obtainMessage(HANDLER_ON_IOS_NOTIFY_CONNECT_SUCCESS, Integer.valueOf(nConnect)));
    }

    public  void notifyDisconnect(int nConnect) {
        sendMessage(obtainMessage(HANDLER_ON_IOS_NOTIFY_DISCONNECT, Integer.valueOf(nConnect)));
    }

    /**
     * Queued under the timeout code; the argument reaches onTimeout unchanged.
     */
    public  void notifyTimeout(int nConnect) {
        sendMessage(obtainMessage(HANDLER_ON_IOS_NOTIFY_TIMEOUT, Integer.valueOf(nConnect)));
    }

    /**
     * Implementers must supply every method: one for each message id dispatched in notifyMsgDeal,
     * the four connection callbacks and onTransEvent. A new id needs both a method here and a
     * matching case in notifyMsgDeal.
     */
    public interface KernelEventListener {
        void onKernelEvent1(int errorCode, String jsonResp);
        void onKernelEvent7(int errorCode, String jsonResp);
        void onKernelEvent6(int errorCode, String jsonResp);
        void onKernelEvent8(int errorCode, String jsonResp);
        void onKernelEvent9(int errorCode, String jsonResp);
        void onKernelEvent10(int errorCode, String jsonResp);
        void onKernelEvent12(int errorCode, String jsonResp);
        void onKernelEvent19(int errorCode, String jsonResp);
        void onKernelEvent21(int errorCode, String jsonResp);
        void onKernelEvent22(int errorCode, String jsonResp);
        void onKernelEvent23(int errorCode, String jsonResp);
        void onKernelEvent24(int errorCode, String jsonResp);
        void onKernelEvent25(int errorCode, String jsonResp);
        void onKernelEvent26(int errorCode, String jsonResp);
        void onKernelEvent27(int errorCode, String jsonResp);
        void onKernelEvent28(int errorCode, String jsonResp);
        void onKernelEvent29(int errorCode, String jsonResp);
        void onKernelEvent30(int code, String json);
        void onKernelEvent31(int code, String json);
        void onKernelEvent251(int code, String json);
        void onKernelEvent252(int code, String json);
        void onKernelEvent11(int code, String json);
        void onKernelEvent32(int code, String json);
        void onKernelEvent33(int code, String json);
        void onKernelEvent253(int code, String json);
        void onKernelEvent34(int code, String json);
        void onKernelEvent35(int code, String json);
        void onKernelEvent20(int code, String json);
        void onKernelEvent44(int code, String json);
        void onKernelEvent45(int code, String json);
        void onKernelEvent36(int code, String json);
        void onKernelEvent37(int code, String json);
        void onKernelEvent38(int code, String json);
        void onKernelEvent39(int code, String json);
        void onKernelEvent40(int code, String json);
        void onKernelEvent41(int code, String json);
        void onKernelEvent106(int code, String json);
        void onKernelEvent156(int code, String json);
        void onKernelEvent206(int code, String json);
        void onKernelEvent207(int code, String json);
        void onKernelEvent208(int code, String json);
        void onKernelEvent209(int code, String json);
        void onKernelEvent210(int code, String json);
        void onKernelEvent211(int code, String json);
        void onKernelEvent212(int code, String json);
        void onKernelEvent213(int code, String json);
        void onKernelEvent214(int code, String json);
        void onConnectSuccess(int connection);
        void onRetryCountExceeded(int connection);
        void onTimeout(int connection);
        void onDisconnect(int connection);
        void onTransEvent(int what,int code, String json);
    }

    /**
     * Runs on the Handler thread with the fields notifyMsg packed: eventId from arg1, errorCode
     * from arg2 and jsonResp from obj.
     */
    private  void notifyMsgDeal(int eventId, int errorCode, String jsonResp) {
        // Any non-zero code below 1000, negatives included, is logged and replaced by 1001 before
        // dispatch; 0 and codes of 1000 or more pass unchanged. Example: 42 becomes 1001, -3
        // becomes 1001, 0 stays 0 and 2005 stays 2005.
        if (errorCode != 0 && errorCode < 1000) {
            Log.e("KernelNotify", "notifyMsgDeal trans errCode:" + errorCode);
            errorCode = 1001;// low error codes are reported as a generic error code
        }

        // With no listener the event is discarded, though the error code has already been adjusted
        // and logged.
        if (eventListener != null) {
            // Each id maps one to one to the listener method bearing the same number; the order of
            // the cases has no effect.
            switch (eventId) {
                case 1:
                    eventListener.onKernelEvent1(errorCode, jsonResp);
                    break;
                case 7:
                    eventListener.onKernelEvent7(errorCode, jsonResp);
                    break;
                case 6:
                    eventListener.onKernelEvent6(errorCode, jsonResp);
                    break;
                case 8:
                    eventListener.onKernelEvent8(errorCode, jsonResp);
                    break;
                case 9:
                    eventListener.onKernelEvent9(errorCode, jsonResp);
                    break;
                case 10:
                    eventListener.onKernelEvent10(errorCode, jsonResp);
                    break;
                case 12:
                    eventListener.onKernelEvent12(errorCode, jsonResp);
                    break;
                case 19:
                    eventListener.onKernelEvent19(errorCode, jsonResp);
                    break;
                case 21:
                    eventListener.onKernelEvent21(errorCode, jsonResp);
                    break;
                case 22:
                    eventListener.onKernelEvent22(errorCode, jsonResp);
                    break;
                case 23:
                    eventListener.onKernelEvent23(errorCode, jsonResp);
                    break;
                case 24:
                    eventListener.onKernelEvent24(errorCode, jsonResp);
                    break;
                case 25:
                    eventListener.onKernelEvent25(errorCode, jsonResp);
                    break;
                case 26:
                    eventListener.onKernelEvent26(errorCode, jsonResp);
                    break;
                case 27:
                    eventListener.onKernelEvent27(errorCode, jsonResp);
                    break;
                case 28:
                    eventListener.onKernelEvent28(errorCode, jsonResp);
                    break;
                case 29:
                    eventListener.onKernelEvent29(errorCode, jsonResp);
                    break;
                case 30:
                    eventListener.onKernelEvent30(errorCode, jsonResp);
                    break;
                case 31:
                    eventListener.onKernelEvent31(errorCode, jsonResp);
                    break;
                case 251:
                    eventListener.onKernelEvent251(errorCode, jsonResp);
                    break;
                case 252:
                    eventListener.onKernelEvent252(errorCode, jsonResp);
                    break;
                case 11:
                    eventListener.onKernelEvent11(errorCode, jsonResp);
                    break;
                case 32:
                    eventListener.onKernelEvent32(errorCode, jsonResp);
                    break;
                case 33:
                    eventListener.onKernelEvent33(errorCode, jsonResp);
                    break;
                case 253:
                    eventListener.onKernelEvent253(errorCode, jsonResp);
                    break;
                case 34:
                    eventListener.onKernelEvent34(errorCode, jsonResp);
                    break;
                case 35:
                    eventListener.onKernelEvent35(errorCode, jsonResp);
                    break;
                case 20:
                    eventListener.onKernelEvent20(errorCode, jsonResp);
                    break;
                case 44:
                    eventListener.onKernelEvent44(errorCode, jsonResp);
                    break;
                case 45:
                    eventListener.onKernelEvent45(errorCode, jsonResp);
                    break;
                case 36:
                    eventListener.onKernelEvent36(errorCode, jsonResp);
                    break;
                case 37:
                    eventListener.onKernelEvent37(errorCode, jsonResp);
                    break;
                case 38:
                    eventListener.onKernelEvent38(errorCode, jsonResp);
                    break;
                case 39:
                    eventListener.onKernelEvent39(errorCode, jsonResp);
                    break;
                case 40:
                    eventListener.onKernelEvent40(errorCode, jsonResp);
                    break;
                case 41:
                    eventListener.onKernelEvent41(errorCode, jsonResp);
                    break;
                case 106:
                    eventListener.onKernelEvent106(errorCode, jsonResp);
                    break;
                case 156:
                    eventListener.onKernelEvent156(errorCode, jsonResp);
                    break;
                case 206:
                    eventListener.onKernelEvent206(errorCode, jsonResp);
                    break;
                case 207:
                    eventListener.onKernelEvent207(errorCode, jsonResp);
                    break;
                case 208:
                    eventListener.onKernelEvent208(errorCode, jsonResp);
                    break;
                case 209:
                    eventListener.onKernelEvent209(errorCode, jsonResp);
                    break;
                case 210:
                    eventListener.onKernelEvent210(errorCode, jsonResp);
                    break;
                case 211:
                    eventListener.onKernelEvent211(errorCode, jsonResp);
                    break;
                case 212:
                    eventListener.onKernelEvent212(errorCode, jsonResp);
                    break;
                case 213:
                    eventListener.onKernelEvent213(errorCode, jsonResp);
                    break;
                case 214:
                    eventListener.onKernelEvent214(errorCode, jsonResp);
                    break;
                // Ids 59000 to 59005 share one callback, which also receives the id itself so the
                // listener can tell them apart.
                case 59000:
                case 59001:
                case 59002:
                case 59003:
                case 59004:
                case 59005:
                    eventListener.onTransEvent(eventId, errorCode, jsonResp);
                    break;
                // Any other id is dropped without a log.
                default:
                    break;
            }
        }
    }

    /**
     * Values of msg.what used only by this class: each notify method picks one, and handleMessage
     * switches on it to decide how to unpack the message.
     */
    private static final int HANDLER_ON_IOS_NOTIFY_CONNECT_SUCCESS = 0;
    private static final int HANDLER_ON_IOS_NOTIFY_CONNECT_EXCEEDED_RETRY_COUNT = 1;
    private static final int HANDLER_ON_IOS_NOTIFY_TIMEOUT = 2;
    private static final int HANDLER_ON_IOS_NOTIFY_DISCONNECT = 3;
    private static final int HANDLER_ON_IOS_NOTIFY_MSG = 4;

    /**
     * Dispatches by msg.what on the Looper thread. The four connection cases unbox obj as an
     * Integer, which holds because the matching notify methods always box the int, while the
     * message case hands arg1, arg2 and the String obj to notifyMsgDeal.
     */
    @Override
    public  void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_ON_IOS_NOTIFY_CONNECT_SUCCESS:
                if (eventListener != null) {
                    // The listener null check happens here, when the message is handled, not when
                    // it is sent.
                    eventListener.onConnectSuccess(((Integer)msg.obj).intValue());
                }
                break;
            case HANDLER_ON_IOS_NOTIFY_CONNECT_EXCEEDED_RETRY_COUNT:
                if (eventListener != null) {
                    eventListener.onRetryCountExceeded(((Integer)msg.obj).intValue());
                }
                break;
            case HANDLER_ON_IOS_NOTIFY_TIMEOUT:
                if (eventListener != null) {
                    eventListener.onTimeout(((Integer)msg.obj).intValue());
                }
                break;
            case HANDLER_ON_IOS_NOTIFY_DISCONNECT:
                if (eventListener != null) {
                    eventListener.onDisconnect(((Integer)msg.obj).intValue());
                }
                break;
            case HANDLER_ON_IOS_NOTIFY_MSG:
                // obj is always a String here because notifyMsg substitutes an empty string for a
                // null buffer.
                notifyMsgDeal(msg.arg1, msg.arg2, (String)msg.obj);
                break;
            default:
                break;
        }
    }
}
