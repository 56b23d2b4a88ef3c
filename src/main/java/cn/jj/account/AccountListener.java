package cn.jj.account;

import cn.jj.router.ResultCallback;

// 帐号功能的结果回调
public interface AccountListener extends ResultCallback
{
}
