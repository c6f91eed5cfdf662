package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 小视频拍摄用的滤镜。
 */
public class TinyVideoFilterModel implements Serializable {
}
