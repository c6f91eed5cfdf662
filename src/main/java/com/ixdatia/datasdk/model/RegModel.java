/*
 * isreg stays a string, so compare it with "1" rather than parsing it.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 手机号是否已注册：isreg 为 "1" 已注册，"0" 未注册。
 */
public class RegModel implements Serializable {

    private String isreg;

    public String getIsreg() {
        return isreg;
    }
}
