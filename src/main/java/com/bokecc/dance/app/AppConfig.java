package com.bokecc.dance.app;

/**
 * Build-wide settings and flags shared between screens.
 */
public class AppConfig {

    /**
     * The version this build was first released as on a store. The launch screen shows the
     * store's logo when it equals the shoufa_version string of the store's build.
     */
    public static String shoufaVersion = "1.0.0";

    /**
     * Set while the dance team has news the message tab has not shown yet.
     */
    public static boolean teamUpdate = false;
}
