/*
 * Collects the query key strings for reported data, so callers filling request maps share one
 * spelling per key.
 */
package com.ixdatia.datasdk.service;

public class DataConstants {
    public final static String DATA_PARAM_C = "c";          //上报的c
    public final static String DATA_PARAM_AC = "ac";        //上报的ac
    public final static String DATA_PARAM_VID = "vid";      //上报的vid的key
    /**
     * The constant is named TIMESTAMP, but the key actually sent is time.
     */
    public final static String DATA_PARAM_TIMESTAMP = "time"; //上报的time的key
    public final static String DATA_PARAM_TAG = "tag";      //上报的tag的key
    public final static String DATA_PARAM_TYPE = "type";    //上报的type的key
    public final static String DATA_PARAM_RUUID = "ruuid";
    public final static String DATA_PARAM_RECSID = "recsid";
    public final static String DATA_PARAM_RSOURCE = "rsource";
    public final static String DATA_PARAM_STRATEGYID = "strategyid";
    public final static String DATA_PARAM_UTM_TYPE = "utm_type";
    public final static String DATA_PARAM_UTM_CAMPAIGN = "utm_campaign";
    public final static String DATA_PARAM_UTM_SOURCE = "utm_source";
    public final static String DATA_PARAM_UTM_MEDIUM = "utm_medium";
    /**
     * Unlike the four keys above it, this one has no utm_ prefix: the key is job_id.
     */
    public final static String DATA_PARAM_UTM_JOB_ID = "job_id";
}
