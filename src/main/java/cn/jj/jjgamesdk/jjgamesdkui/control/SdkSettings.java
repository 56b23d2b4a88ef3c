/*
 * Process-wide holder of SDK flags and the last request values. It is created on the first
 * getInstance call and never cleared. The fields are package-private, so classes in this package
 * can read or write them directly, bypassing the accessors.
 */
package cn.jj.jjgamesdk.jjgamesdkui.control;

public class SdkSettings
{
  private static SdkSettings instance = null;
  String account = "";
  /**
   * enabled starts true while open and paused start false. There is no reset method, so every
   * value stays until a setter changes it.
   */
  boolean enabled = true;
  boolean open = false;
  boolean paused = false;
  int requestType = 0;
  int resultCode = 0;
  String token = "";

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

  public String getAccount()
  {
    return this.account;
  }

  public int getRequestType()
  {
    return this.requestType;
  }

  public int getResultCode()
  {
    return this.resultCode;
  }

  public String getToken()
  {
    return this.token;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public boolean isOpen()
  {
    return this.open;
  }

  public boolean isPaused()
  {
    return this.paused;
  }

  public void setAccount(String account)
  {
    this.account = account;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void setOpen(boolean open)
  {
    this.open = open;
  }

  public void setPaused(boolean paused)
  {
    this.paused = paused;
  }

  public void setRequestType(int requestType)
  {
    this.requestType = requestType;
  }

  public void setResultCode(int resultCode)
  {
    this.resultCode = resultCode;
  }

  public void setToken(String token)
  {
    this.token = token;
  }
}
