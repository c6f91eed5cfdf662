package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 备用地址接口的回复。
 */
public class IpModel implements Serializable {
}
