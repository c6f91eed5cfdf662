/*
 * Generic envelope that every API reply is parsed into, with T fixed by the caller's type. A
 * missing code defaults to 0, which reads as success.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 接口统一的返回格式：{"code":0,"msg":"","datas":...,"pagesize":20,"endid":"..."}。
 * code 为 0 表示成功；datas 是具体数据；pagesize、endid 是列表接口的分页信息。
 */
public class BaseModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    private T datas;
    private int pagesize;
    private String endid;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getDatas() {
        return datas;
    }

    public int getPagesize() {
        return pagesize;
    }

    public String getEndid() {
        return endid;
    }
}
