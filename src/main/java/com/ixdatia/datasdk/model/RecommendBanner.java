package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 推荐流顶部的 banner。
 */
public class RecommendBanner implements Serializable {
}
