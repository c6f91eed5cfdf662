/*
 * Plain data holder of thirteen public string fields with no behaviour, so any code that fills or
 * reads it must do its own formatting and null handling.
 */
package com.bokecc.dance.models.statistics;

public class VideoDisplayModel {

    public String vid            ;
    public String pid            ;
    public String uid            ;
    public String rank           ;
    public String source         ;
    public String rmodelid       ;
    public String rsource        ;
    public String ruuid          ;
    public String strategyid     ;
    public String keyword        ;
    public String vtype          ;
    public String frank          ;
    public String client_module      ;
}
