// Stand-in for the QQ open SDK's IUiListener: the three answers a QQ request ends in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
