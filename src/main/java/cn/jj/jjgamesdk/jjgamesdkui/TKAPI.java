/*
 * Public entry point that wraps one SdkFacade in a process-wide singleton created by the first
 * getInstance call. Each method forwards to a single facade method and returns its int or boolean
 * result unchanged, with no checks of its own. uninit destroys the facade and clears the
 * singleton, so the next getInstance builds a new wrapper and calls SdkFacade.getInstance again.
 */
package cn.jj.jjgamesdk.jjgamesdkui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.jj.jjgamesdk.jjgamesdkui.control.SdkFacade;

public class TKAPI
{
  private static TKAPI instance = null;
  private SdkFacade sdkFacade = null;

  private TKAPI(Context context)
  {
    this.sdkFacade = SdkFacade.getInstance(context);
  }

  public static TKAPI getInstance(Context context)
  {
    // Only the first caller's context reaches SdkFacade; later context arguments are ignored until
    // uninit clears instance.
    if (instance == null)
      instance = new TKAPI(context);
    return instance;
  }

  /**
   * Calls the facade's close and leaves the singleton in place; only uninit clears it.
   */
  public void close()
  {
    this.sdkFacade.close();
  }

  public int getGoodsList()
  {
    return this.sdkFacade.getGoodsList();
  }

  public int getOIDRequestToken()
  {
    return this.sdkFacade.getOIDRequestToken();
  }

  public int getSSORequestToken()
  {
    return this.sdkFacade.getSSORequestToken();
  }

  public int init(int appId)
  {
    return this.sdkFacade.initSdk(appId);
  }

  public boolean isCurrentLogin()
  {
    return this.sdkFacade.isLoggedIn();
  }

  public boolean isOpen()
  {
    return this.sdkFacade.isReady();
  }

  public int login(Activity activity, Intent intent)
  {
    return this.sdkFacade.handleLoginIntent(activity, intent);
  }

  public void logout()
  {
    this.sdkFacade.logout();
  }

  /**
   * Returns the facade's open value and starts nothing itself.
   */
  public int open()
  {
    return this.sdkFacade.open();
  }

  public int openAccountInfo(Activity activity)
  {
    return this.sdkFacade.openAccountInfo(activity);
  }

  public int openBBSPage(String bbsParam)
  {
    return this.sdkFacade.openBBSPage(bbsParam);
  }

  public int openQuestionnairePage(String questionnaireParam)
  {
    return this.sdkFacade.openQuestionnairePage(questionnaireParam);
  }

  public int openRewardPage(Activity activity, String rewardParam)
  {
    return this.sdkFacade.sendReward(activity, rewardParam);
  }

  public int openSubmissionPage(Activity activity, String openId, String guid, String roleId)
  {
    return this.sdkFacade.submitUserInfo(activity, openId, guid, roleId);
  }

  public void openTestMode()
  {
    this.sdkFacade.openTestMode();
  }

  public int payOrder(String orderInfo, Activity activity)
  {
    return this.sdkFacade.payOrder(orderInfo, activity);
  }

  public int selectPayMethod(Activity activity, String orderInfo)
  {
    return this.sdkFacade.startPaymentWithOrder(activity, orderInfo);
  }

  /**
   * The int status comes straight from the facade; this wrapper keeps no reference to the
   * callback.
   */
  public int setITKCallback(ITKCallback callback)
  {
    return this.sdkFacade.setCallback(callback);
  }

  public void uninit()
  {
    // The facade is destroyed before instance is cleared, so a getInstance made after this wraps
    // whatever SdkFacade.getInstance then returns.
    this.sdkFacade.destroy();
    instance = null;
  }
}
