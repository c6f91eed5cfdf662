package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 版本更新信息。update 为 "0" 时没有新版本；force 为 1 时强制更新；md5 用来核对已下载的安装包。
 */
public class ReleaseInfo implements Serializable {

    public String update;
    public String url;
    public String md5;
    public String info;
    public int force;
}
