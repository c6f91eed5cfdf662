/*
 * Builds a JSON request body from an ad id and a DeviceInfoBean that describes the device,
 * network, location, operator and app, serialized with Gson. Callers fill both parts through the
 * setters and then call toJson. Gson reads the private fields by reflection, so the JSON keys are
 * field names such as adId and deviceInfo.deMake, not getter names, and renaming a field changes
 * the output. With default Gson settings, null fields are omitted, so an unset adId or deviceInfo
 * is simply absent.
 */
package com.bokecc.dance.models;

import com.google.gson.Gson;

public class HTRequestModel {

    private String adId;
    private DeviceInfoBean deviceInfo;

    /**
     * Serializes the argument, not this; pass this to get this object's JSON. Passing null yields
     * the text "null".
     */
    public String toJson(HTRequestModel infoBean) {
        String json = new Gson().toJson(infoBean);
        return json;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public DeviceInfoBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Static nested, so Gson can create and serialize it without an outer HTRequestModel. Its int
     * fields are always written, as 0 when never set, while String fields left null are omitted.
     */
    public static class DeviceInfoBean {

        /**
         * The MD5 fields sit beside the plain deId and deImei, but the class does no hashing, so
         * callers must fill each pair themselves.
         */
        private String deIdMd5;
        private String deImeiMd5;
        /**
         * The two network type fields are stored separately; their codes come from callers and are
         * not checked here.
         */
        private int deNetworkConnectionType;
        private int deNetworkConnectionTypeC;
        private String deMake;
        private String deModel;
        /**
         * Longitude and latitude are Strings, so the JSON carries them quoted, exactly as given,
         * rather than as numbers.
         */
        private String deLongitude;
        private String deLatitude;
        private String deOs;
        private String deIp;
        private String deImei;
        private String deMac;
        private String deId;
        private String packageName;
        private String appVersion;
        /**
         * Stored as an int, so it is written as a JSON number, 0 if never set.
         */
        private int deJb;
        private String deBrand;
        /**
         * deScreenResolution is one String, while deWidth and deHeight hold the sizes separately,
         * also as Strings; nothing here keeps the two forms consistent.
         */
        private String deScreenResolution;
        private String deIso;
        private String deMcc;
        private String deMnc;
        private String deCn;
        private String deImsi;
        /**
         * Like deJb, an int that serializes as a number and defaults to 0.
         */
        private int deType;
        private String deVersion;
        private String deWidth;
        private String deHeight;
        private String deTimeZone;

        /**
         * One plain get/set pair per field follows, with no conversion. Their order differs from
         * the field order, which does not matter, since Gson builds the JSON from the field
         * declarations, not from these methods.
         */
        public int getDeType() {
            return deType;
        }

        public void setDeType(int deType) {
            this.deType = deType;
        }

        public String getDeScreenResolution() {
            return deScreenResolution;
        }

        public void setDeScreenResolution(String deScreenResolution) {
            this.deScreenResolution = deScreenResolution;
        }

        public String getDeLongitude() {
            return deLongitude;
        }

        public void setDeLongitude(String deLongitude) {
            this.deLongitude = deLongitude;
        }

        public String getDeLatitude() {
            return deLatitude;
        }

        public void setDeLatitude(String deLatitude) {
            this.deLatitude = deLatitude;
        }

        public String getDeBrand() {
            return deBrand;
        }

        public void setDeBrand(String deBrand) {
            this.deBrand = deBrand;
        }

        public String getDeId() {
            return deId;
        }

        public void setDeId(String deId) {
            this.deId = deId;
        }

        public String getDeIdMd5() {
            return deIdMd5;
        }

        public void setDeIdMd5(String deIdMd5) {
            this.deIdMd5 = deIdMd5;
        }

        public String getDeModel() {
            return deModel;
        }

        public void setDeModel(String deModel) {
            this.deModel = deModel;
        }

        public String getDeImei() {
            return deImei;
        }

        public void setDeImei(String deImei) {
            this.deImei = deImei;
        }

        public String getDeImeiMd5() {
            return deImeiMd5;
        }

        public void setDeImeiMd5(String deImeiMd5) {
            this.deImeiMd5 = deImeiMd5;
        }

        public String getDeImsi() {
            return deImsi;
        }

        public void setDeImsi(String deImsi) {
            this.deImsi = deImsi;
        }

        public int getDeJb() {
            return deJb;
        }

        public void setDeJb(int deJb) {
            this.deJb = deJb;
        }

        public int getDeNetworkConnectionType() {
            return deNetworkConnectionType;
        }

        public void setDeNetworkConnectionType(int deNetworkConnectionType) {
            this.deNetworkConnectionType = deNetworkConnectionType;
        }

        public int getDeNetworkConnectionTypeC() {
            return deNetworkConnectionTypeC;
        }

        public void setDeNetworkConnectionTypeC(int deNetworkConnectionTypeC) {
            this.deNetworkConnectionTypeC = deNetworkConnectionTypeC;
        }

        public String getDeIp() {
            return deIp;
        }

        public void setDeIp(String deIp) {
            this.deIp = deIp;
        }

        public String getDeOs() {
            return deOs;
        }

        public void setDeOs(String deOs) {
            this.deOs = deOs;
        }

        public String getDeMake() {
            return deMake;
        }

        public void setDeMake(String deMake) {
            this.deMake = deMake;
        }

        public String getDeVersion() {
            return deVersion;
        }

        public void setDeVersion(String deVersion) {
            this.deVersion = deVersion;
        }

        public String getDeMcc() {
            return deMcc;
        }

        public void setDeMcc(String deMcc) {
            this.deMcc = deMcc;
        }

        public String getDeIso() {
            return deIso;
        }

        public void setDeIso(String deIso) {
            this.deIso = deIso;
        }

        public String getDeTimeZone() {
            return deTimeZone;
        }

        public void setDeTimeZone(String deTimeZone) {
            this.deTimeZone = deTimeZone;
        }

        public String getDeMnc() {
            return deMnc;
        }

        public void setDeMnc(String deMnc) {
            this.deMnc = deMnc;
        }

        public String getDeCn() {
            return deCn;
        }

        public void setDeCn(String deCn) {
            this.deCn = deCn;
        }

        public String getDeMac() {
            return deMac;
        }

        public void setDeMac(String deMac) {
            this.deMac = deMac;
        }

        public String getDeWidth() {
            return deWidth;
        }

        public void setDeWidth(String deWidth) {
            this.deWidth = deWidth;
        }

        public String getDeHeight() {
            return deHeight;
        }

        public void setDeHeight(String deHeight) {
            this.deHeight = deHeight;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

    }
}
