/*
 * Serializable holder for a location result: coordinates, address, city and error code.
 */
package com.bokecc.basic.location;

import java.io.Serializable;

public class LocationData implements Serializable {
    public double lat;
    public double lon;
    public String addr;
    public String city;
    public int errorcode;
}
