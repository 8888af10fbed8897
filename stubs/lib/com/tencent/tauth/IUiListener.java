package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth, not served by Maven Central): the
 * result of a share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
