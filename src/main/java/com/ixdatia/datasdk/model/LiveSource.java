package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 直播结束信息里的来源。
 */
public class LiveSource implements Serializable {
}
