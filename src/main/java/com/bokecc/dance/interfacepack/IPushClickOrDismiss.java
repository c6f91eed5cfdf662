package com.bokecc.dance.interfacepack;

/**
 * Told when the notification of the latest push is opened or swiped away.
 */
public interface IPushClickOrDismiss {

    void onClick();

    void onDismiss();
}
