// Stand-in for the older Weibo SDK's WbSdk: nothing in the project installs the SDK, so checkInit refuses as the SDK does then.
package com.sina.weibo.sdk;

public class WbSdk {
    public static void checkInit() {
        throw new RuntimeException("Weibo SDK is not installed");
    }
}
