package com.bokecc.dance.country;

import java.io.Serializable;

/**
 * 国家或地区选择页返回的一项（放在结果 Intent 的 "country" 里）。
 */
public class CountryModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 名称，如 "中国"
     */
    public String countryName;
    /**
     * 区号，如 "+86"
     */
    public String countryNumber;
    /**
     * 国旗图片的资源名
     */
    public String countryImgName;
    /**
     * 国旗图片的资源 id
     */
    public int countrySource;

    public CountryModel() {
    }
}
