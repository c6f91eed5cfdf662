/*
 * Public, setter-free fields filled by Gson: team id, name and address.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 舞队信息。
 */
public class TeamInfo implements Serializable {

    public String teamid;
    public String name;
    public String address;
}
