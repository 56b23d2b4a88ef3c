// Stand-in for the QQ open SDK's UiError: the detail of a failed QQ request.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
