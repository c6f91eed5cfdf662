package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 综合搜索结果里的一个用户。
 */
public class SearchUserModel implements Serializable {
}
