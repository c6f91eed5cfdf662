package com.bokecc.dance.interfacepack;

/**
 * A page with tabs drawn inside its list (e.g. a user's videos and likes): the list's adapter asks
 * which tab is shown and switches to another one through it.
 */
public interface TabSwitcher {
    /**
     * @param pos       the tab to show, from 0
     * @param isRefresh load the tab again even when it already has data
     */
    void switchTab(int pos, boolean isRefresh);

    int getCurrentTab();
}
