// Stand-in for the QQ open SDK's IUiListener (no registry serves that SDK): what the app is told of a
// QQ call: its answer as a JSONObject, an error, or that the user cancelled.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
