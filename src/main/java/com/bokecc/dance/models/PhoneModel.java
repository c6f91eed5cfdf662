/*
 * Contact entry used in phone lists, with PhoneListModel grouping entries into guest and member
 * lists under a datas wrapper.
 */
package com.bokecc.dance.models;

import java.util.ArrayList;

public class PhoneModel extends BaseModel {
    public String id;
    public String phone;
    public String name;
    public String raw_name;
    public String avatar;
    public int type;
    public int show;
    public int level_teach;
    public String level;
    public ArrayList<String> phones;
    public String is_follow;


    /**
     * Aliases the phone field, so a "mainphonenum" property and "phone" both read and write the
     * same value.
     */
    public void setMainphonenum(String phonenum) {
        phone = phonenum;
    }

    public String getMainphonenum() {
        return phone;
    }

    /**
     * Sets only the numbers and name; phone stays null until set separately.
     */
    public PhoneModel(ArrayList<String> phones, String name) {
        this.phones = phones;
        this.name = name;
    }

    public PhoneModel() {
    }

    public class PhoneListDatasModel extends BaseModel {
        public PhoneListModel datas;
    }

    public class PhoneListModel extends BaseModel {
        public ArrayList<PhoneModel> guest;
        public ArrayList<PhoneModel> member;
    }


}
