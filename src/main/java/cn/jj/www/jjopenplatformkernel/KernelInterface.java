/*
 * Declares the kernel's Java entry points as native methods, so every body comes from a native
 * library that must be loaded before any call, or the call throws UnsatisfiedLinkError. Requests
 * are passed mostly as byte arrays and answered with int results. Events from the kernel reach
 * Java through the KernelEventCallback registered with setSDKNotifyInterface.
 */
package cn.jj.www.jjopenplatformkernel;

public class KernelInterface
{
    public native int init();
    public native  int open();
    public native  int getTicket();
    public native  int getRequestToken(byte[] sendMsg);
    public native  int login(byte loginType, byte[] sendMsg);
    public native int logout();
    public native  int importOldData(byte[] sendMsg);
    public native void uninit();
    public native void close();
    public native int setSasAddrInfo(String sasAddr, short nLogSvrPort);
    public native int queryPayConfInfo(byte[] sendMsg);
    public native boolean isExistPayConfInfo();
    /**
     * Returns raw bytes; only buffers that arrive through KernelNotify.notifyMsg are turned into
     * text, so callers of this and the other byte[] getters decode the result themselves.
     */
    public native byte[] getPayConfInfo();
    public native int excPayOrderForVirtualGoods(byte[] sendMsg);
    public native boolean isOpen();
    public native int setLocalInfoSavePath(String path);
    public native byte[] getRecentUserLoginInfoList(int maxCount);
    public native byte[] getCurrentUserLoginInfo();
    public native byte[] buildHeadImgUrl(int headImgFlag);
    public native int removeUserFromRecentList(String loginName);
    public native boolean IsLogin();
    public native int getAccountState();
    public native int getAOSToken();
    public native int setTimeoutInfo(int msgID,int msTimeOut);
    /**
     * Gives the native side the KernelEventCallback whose OnNotify methods feed KernelNotify; that
     * callback builds its Handler when it is constructed, so create it on a thread with a Looper
     * before passing it here.
     */
    public native  int setSDKNotifyInterface(KernelEventCallback KernelEventCB);
    public native  int setSvrInfo(byte nSvrType);
    public native int autoLogin();
    public native int setReconnectionNum(int num);
    public native boolean isHaveSpcialCode();
    public native int setSpcialCode(String spcialcode);
    public native int allPartnerUserLogin(byte[] sendMsg);
    public native int setRealIDInfo(byte[] pValue);
    public native int getRealIDInfo(byte[] realIDInfo);
    public native int queryMobileBindInfo(byte[] sendMsg);
    public native int bindMobile(byte[] sendMsg);
    public native int queryBindMobile(byte[] sendMsg);
    public native int checkIfNeedRealID(byte[] sendMsg);
    public native int register(byte[] sendMsg);
    public native int getSMSCheckCode(byte[] sendMsg);
    public native int setDeviceInfo(byte[] pValue);
    public native int upgradeRegister(byte[] sendMsg);
    public native int resetPassword(byte[] sendMsg);
}
