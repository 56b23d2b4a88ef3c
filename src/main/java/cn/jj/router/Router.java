/*
 * Static front end that forwards every call to the single RouterManager, so callers never hold the
 * manager themselves. The manager is reached lazily on the first call, through the holder class.
 */
package cn.jj.router;

import cn.jj.router.impl.RouterManager;

public class Router {
    private static RouterManager manager = null;

    private static class InstanceHolder{
        /**
         * Class initialization runs once, on first access, so getInstance is called only once
         * here.
         */
        private static final RouterManager INSTANCE = RouterManager.getInstance();
    }
    /**
     * 派发事件到指定sdk业务处理模块
     */
    public static void dispatch(int all, int id, String data) {
        InstanceHolder.INSTANCE.dispatch(all, id, data);
    }

    /**
     * 注册sdk业务处理回调对象，其中参数all为事件类型值
     */
    public static void register(int all, ResultCallback cb, boolean once) {
        InstanceHolder.INSTANCE.addCallback(all, cb, once);
    }

    /**
     * 设置全局事件回调对象
     */
    public static void setGlobalCallback(GlobalCallback gcb) {
        InstanceHolder.INSTANCE. setGlobalCallback(gcb);
    }
}
