/*
 * Serializable bean for a policy command: ad ids, a notify URL, template names and a nested VFrame
 * holding frame size and timing values. Neither class declares serialVersionUID, so the JVM
 * derives one from the class shape and any field change breaks reading older serialized data.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class PolicyCmdModel implements Serializable{

    private String adId;
    private String backAdId;
    /**
     * Separate from VFrame.notifyUrl; the two URLs are stored and set independently.
     */
    private String notifyUrl;
    private String tcTemplateName;
    /**
     * Null until setVframe is called; getVframe returns the stored reference as is.
     */
    private VFrame vframe;
    private String wmTemplateName;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getBackAdId() {
        return backAdId;
    }

    public void setBackAdId(String backAdId) {
        this.backAdId = backAdId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getTcTemplateName() {
        return tcTemplateName;
    }

    public void setTcTemplateName(String tcTemplateName) {
        this.tcTemplateName = tcTemplateName;
    }

    public VFrame getVframe() {
        return vframe;
    }

    public void setVframe(VFrame vframe) {
        this.vframe = vframe;
    }

    public String getWmTemplateName() {
        return wmTemplateName;
    }

    public void setWmTemplateName(String wmTemplateName) {
        this.wmTemplateName = wmTemplateName;
    }

    /**
     * Non-static and package-private: each VFrame keeps a hidden reference to its enclosing
     * PolicyCmdModel, and Java serialization writes that outer object along with it. Code outside
     * this package cannot name the type, even though getVframe is public.
     */
    class VFrame implements Serializable{

        private String detectNotifyRule;
        /**
         * h, interval, offset and w are ints that default to 0 until set.
         */
        private int h;
        private int interval;
        private String notifyUrl;
        private int offset;
        private int w;

        public String getDetectNotifyRule() {
            return detectNotifyRule;
        }

        public void setDetectNotifyRule(String detectNotifyRule) {
            this.detectNotifyRule = detectNotifyRule;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }
    }
}
