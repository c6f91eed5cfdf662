package com.bokecc.dance.interfacepack;

/**
 * Told by a list adapter in an edit screen whenever its list becomes empty or non-empty, so the
 * screen can show or hide its edit (delete) button.
 */
public interface EditStateListener {
    void onEmptyChanged(boolean empty);
}
