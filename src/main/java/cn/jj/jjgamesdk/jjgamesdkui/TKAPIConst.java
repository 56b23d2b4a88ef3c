/*
 * Result codes: 0 means success and 1 to 7 name a kind of failure, such as no network, an SDK that
 * is not initialised, a missing login or a repeated login.
 */
package cn.jj.jjgamesdk.jjgamesdkui;

public class TKAPIConst
{
  public static final int TK_RESULT_COMMON_FAILED = 1;
  public static final int TK_RESULT_COMMON_NETWORKUNAVAILABLE = 3;
  public static final int TK_RESULT_COMMON_NOCONNECTSERVER = 4;
  public static final int TK_RESULT_COMMON_NO_LOGIN = 6;
  public static final int TK_RESULT_COMMON_PARAM_ERROR = 5;
  public static final int TK_RESULT_COMMON_REPEAT_LOGIN = 7;
  public static final int TK_RESULT_COMMON_SDKUNINIT = 2;
  public static final int TK_RESULT_COMMON_SUCCESS = 0;
}
