/*
 * Process-wide holder of the login options: QQ, WeChat and guest login. It is created on the first
 * getInstance call and never cleared. The fields are package-private, so classes in this package
 * can read or write them directly, bypassing the accessors.
 */
package cn.jj.jjgamesdk.jjgamesdkui.control;

public class SdkSettings
{
  private static SdkSettings instance = null;
  String qqAppId = "";
  /**
   * guestLoginEnabled starts true while the QQ and WeChat flags start false. There is no reset method, so every
   * value stays until a setter changes it.
   */
  boolean guestLoginEnabled = true;
  boolean wxLoginEnabled = false;
  boolean qqLoginEnabled = false;
  int wxProductId = 0;
  int qqProductId = 0;
  String wxAppId = "";

  /**
   * Every caller shares the one instance, so a value set through one reference is seen through all
   * others.
   */
  public static SdkSettings getInstance()
  {
    if (instance == null)
      instance = new SdkSettings();
    return instance;
  }

  public String getQqAppId()
  {
    return this.qqAppId;
  }

  public int getWxProductId()
  {
    return this.wxProductId;
  }

  public int getQqProductId()
  {
    return this.qqProductId;
  }

  public String getWxAppId()
  {
    return this.wxAppId;
  }

  public boolean isGuestLoginEnabled()
  {
    return this.guestLoginEnabled;
  }

  public boolean isWxLoginEnabled()
  {
    return this.wxLoginEnabled;
  }

  public boolean isQqLoginEnabled()
  {
    return this.qqLoginEnabled;
  }

  public void setQqAppId(String qqAppId)
  {
    this.qqAppId = qqAppId;
  }

  public void setGuestLoginEnabled(boolean guestLoginEnabled)
  {
    this.guestLoginEnabled = guestLoginEnabled;
  }

  public void setWxLoginEnabled(boolean wxLoginEnabled)
  {
    this.wxLoginEnabled = wxLoginEnabled;
  }

  public void setQqLoginEnabled(boolean qqLoginEnabled)
  {
    this.qqLoginEnabled = qqLoginEnabled;
  }

  public void setWxProductId(int wxProductId)
  {
    this.wxProductId = wxProductId;
  }

  public void setQqProductId(int qqProductId)
  {
    this.qqProductId = qqProductId;
  }

  public void setWxAppId(String wxAppId)
  {
    this.wxAppId = wxAppId;
  }
}
