/*
 * Declares the callback a host supplies to hear about connection changes and message results. The
 * int constants below are the values defined for the type argument of onMsgResp: 1 to 7 for login
 * and account pages, 21 to 23 for goods and payment, and 31 to 34 for the extra pages.
 */
package cn.jj.jjgamesdk.jjgamesdkui;

public abstract interface ITKCallback
{
  public static final int ITKCallback_OnMsgResp_Type_AccountInfoPageClose = 6;
  public static final int ITKCallback_OnMsgResp_Type_GetGoodsList = 21;
  public static final int ITKCallback_OnMsgResp_Type_GetOIDRequestToken = 2;
  public static final int ITKCallback_OnMsgResp_Type_GetSSORequestToken = 3;
  public static final int ITKCallback_OnMsgResp_Type_Login = 1;
  public static final int ITKCallback_OnMsgResp_Type_LoginPageClose = 5;
  public static final int ITKCallback_OnMsgResp_Type_LogoutFromAccountInfoPage = 7;
  public static final int ITKCallback_OnMsgResp_Type_OpenBBSPage = 34;
  public static final int ITKCallback_OnMsgResp_Type_OpenQuestionnairePage = 33;
  public static final int ITKCallback_OnMsgResp_Type_OpenRewardPage = 31;
  public static final int ITKCallback_OnMsgResp_Type_OpenSubmissionPage = 32;
  public static final int ITKCallback_OnMsgResp_Type_PayOrder = 23;
  public static final int ITKCallback_OnMsgResp_Type_ReLogin = 4;
  public static final int ITKCallback_OnMsgResp_Type_SelectPayMethod = 22;

  /**
   * TKEventListener calls each of these from the SdkListener event of the same name, only when a
   * callback has been set.
   */
  public abstract void onConnectFailed();

  public abstract void onConnectSuccess();

  public abstract void onDisconnect();

  public abstract void onMsgResp(int type, int result, String data);
}
