/*
 * Process-wide store of the current user's session: identity, access and refresh tokens, balance,
 * VIP level and login flags. It is created on the first getInstance call. Fields change only
 * through the setters and reset, and none of them are validated. The flags are independent of each
 * other and of the tokens. reset returns every field to its initial value, so nothing from an
 * earlier user survives it.
 */
package cn.jj.jjgamesdk.jjgamesdkui.control;

public class SessionData
{
  private static SessionData instance = null;
  private String accessToken = "";
  private boolean autoLogin = false;
  private int balance = 0;
  private int errorCode = 0;
  private boolean guest = false;
  private boolean loggedIn = false;
  /**
   * Has a setter and is cleared by reset, but nothing in this class reads it back.
   */
  private int loginType = 0;
  private String nickname = "";
  private String refreshToken = "";
  private String sessionId = "";
  private int userId = 0;
  private String userName = "";
  private int vipLevel = 0;

  public static SessionData getInstance()
  {
    if (instance == null)
      instance = new SessionData();
    return instance;
  }

  public String getAccessToken()
  {
    return this.accessToken;
  }

  public int getBalance()
  {
    return this.balance;
  }

  public int getErrorCode()
  {
    return this.errorCode;
  }

  public String getNickname()
  {
    return this.nickname;
  }

  public String getRefreshToken()
  {
    return this.refreshToken;
  }

  public String getSessionId()
  {
    return this.sessionId;
  }

  public int getUserId()
  {
    return this.userId;
  }

  public String getUserName()
  {
    return this.userName;
  }

  public int getVipLevel()
  {
    return this.vipLevel;
  }

  public boolean isAutoLogin()
  {
    return this.autoLogin;
  }

  public boolean isGuest()
  {
    return this.guest;
  }

  public boolean isLoggedIn()
  {
    return this.loggedIn;
  }

  /**
   * Matches the field initializers one for one: strings become empty, numbers 0 and flags false. A
   * new field must also be cleared here, or its value will persist across a reset.
   */
  public void reset()
  {
    this.userId = 0;
    this.userName = "";
    this.loginType = 0;
    this.sessionId = "";
    this.balance = 0;
    this.nickname = "";
    this.loggedIn = false;
    this.guest = false;
    this.autoLogin = false;
    this.errorCode = 0;
    this.accessToken = "";
    this.refreshToken = "";
    this.vipLevel = 0;
  }

  public void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
  }

  public void setAutoLogin(boolean autoLogin)
  {
    this.autoLogin = autoLogin;
  }

  public void setBalance(int balance)
  {
    this.balance = balance;
  }

  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public void setGuest(boolean guest)
  {
    this.guest = guest;
  }

  /**
   * Not derived from the tokens. Setting accessToken does not mark the session logged in, and
   * clearing it does not unmark it, so callers must keep the two consistent.
   */
  public void setLoggedIn(boolean loggedIn)
  {
    this.loggedIn = loggedIn;
  }

  public void setLoginType(int loginType)
  {
    this.loginType = loginType;
  }

  public void setNickname(String nickname)
  {
    this.nickname = nickname;
  }

  public void setRefreshToken(String refreshToken)
  {
    this.refreshToken = refreshToken;
  }

  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public void setVipLevel(int vipLevel)
  {
    this.vipLevel = vipLevel;
  }
}
