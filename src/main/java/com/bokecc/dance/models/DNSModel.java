/*
 * Plain data holder with public host, ttl, error and ips fields; toString prints only errno and
 * ips.
 */
package com.bokecc.dance.models;

import java.util.Arrays;

public class DNSModel {
    public String host;
    public int ttl;
    public int errno;
    public String erromsg;
    public String[] ips;

    @Override
    public String toString() {
        return "errno :" + errno + "  ips : " + Arrays.toString(ips);
    }
}
