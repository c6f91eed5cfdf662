package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 搜索、推荐列表里的一个用户。
 */
public class SearchUserMore extends RecommendFollowModel implements Serializable {
}
