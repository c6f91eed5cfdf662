/*
 * Describes the custom payload of a push: type selects the action and param holds its arguments.
 * UMPushIntentService reads only type through this model and takes the parameters from the raw
 * JSON instead.
 */
package com.bokecc.dance.xmpush;

import java.io.Serializable;

public class PushMessageModel implements Serializable{
    public String type;
    public ParamsModel param;

    public class ParamsModel{//param   	参数，根据不同的type传不同的参数
        public String vid;
        public String url;
        public String num;
        public String uid;
        public String pid;

        @Override public String toString() {
            return "ParamsModel{" +
                "vid='" + vid + '\'' +
                ", url='" + url + '\'' +
                ", num='" + num + '\'' +
                ", uid='" + uid + '\'' +
                ", pid='" + pid + '\'' +
                '}';
        }
    }
}
