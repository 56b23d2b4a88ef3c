/*
 * Process-wide store of the current user's session: identity, head image, phone, real name,
 * VIP level and login flags. It is created on the first getInstance call. Fields change only
 * through the setters and reset, and none of them are validated. The flags are independent of each
 * other and of the statuses. reset returns every field to its initial value, so nothing from an
 * earlier user survives it.
 */
package cn.jj.jjgamesdk.jjgamesdkui.control;

public class SessionData
{
  private static SessionData instance = null;
  private String idCard = "";
  private boolean autoLogin = false;
  private int bindMobileStatus = 0;
  private int realIdStatus = 0;
  private boolean lobbyAccount = false;
  private boolean unregistered = false;
  /**
   * Has a setter and is cleared by reset, but nothing in this class reads it back.
   */
  private int figureId = 0;
  private String shieldMobile = "";
  private String realName = "";
  private String headImgUrl = "";
  private int userId = 0;
  private String userName = "";
  private int vipLevel = 0;

  public static SessionData getInstance()
  {
    if (instance == null)
      instance = new SessionData();
    return instance;
  }

  public String getIdCard()
  {
    return this.idCard;
  }

  public int getBindMobileStatus()
  {
    return this.bindMobileStatus;
  }

  public int getRealIdStatus()
  {
    return this.realIdStatus;
  }

  public String getShieldMobile()
  {
    return this.shieldMobile;
  }

  public String getRealName()
  {
    return this.realName;
  }

  public String getHeadImgUrl()
  {
    return this.headImgUrl;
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

  public boolean isLobbyAccount()
  {
    return this.lobbyAccount;
  }

  public boolean isUnregistered()
  {
    return this.unregistered;
  }

  /**
   * Matches the field initializers one for one: strings become empty, numbers 0 and flags false. A
   * new field must also be cleared here, or its value will persist across a reset.
   */
  public void reset()
  {
    this.userId = 0;
    this.userName = "";
    this.figureId = 0;
    this.headImgUrl = "";
    this.bindMobileStatus = 0;
    this.shieldMobile = "";
    this.unregistered = false;
    this.lobbyAccount = false;
    this.autoLogin = false;
    this.realIdStatus = 0;
    this.idCard = "";
    this.realName = "";
    this.vipLevel = 0;
  }

  public void setIdCard(String idCard)
  {
    this.idCard = idCard;
  }

  public void setAutoLogin(boolean autoLogin)
  {
    this.autoLogin = autoLogin;
  }

  public void setBindMobileStatus(int bindMobileStatus)
  {
    this.bindMobileStatus = bindMobileStatus;
  }

  public void setRealIdStatus(int realIdStatus)
  {
    this.realIdStatus = realIdStatus;
  }

  public void setLobbyAccount(boolean lobbyAccount)
  {
    this.lobbyAccount = lobbyAccount;
  }

  public void setUnregistered(boolean unregistered)
  {
    this.unregistered = unregistered;
  }

  public void setFigureId(int figureId)
  {
    this.figureId = figureId;
  }

  public void setShieldMobile(String shieldMobile)
  {
    this.shieldMobile = shieldMobile;
  }

  public void setRealName(String realName)
  {
    this.realName = realName;
  }

  public void setHeadImgUrl(String headImgUrl)
  {
    this.headImgUrl = headImgUrl;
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
