/*
 * Holds a static instance field that clearInstance resets to null.
 */
package cn.jj.account.sinawb;

public class SinaWeiboManager {

    private static SinaWeiboManager instance = null;

    public void clearInstance() { instance = null; }

}
