/*
 * Holds one ranked entry parsed from JSON and orders entries by creatTime, newest first. compareTo
 * parses both times with the instance's SimpleDateFormat. parseTime creates that formatter again
 * when it is null after Java deserialization.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 排行信息
 */
public class Mp3Rank implements Serializable, Comparable<Mp3Rank> {

    public String name;
    public String duration;
    public String fans;
    public String id;
    public String lite_mp3_people;
    public String mimetype;
    public String path;
    public String title;
    public String userid;
    public String thumb_path;
    public String team;
    public String mp3url;
    public String creatTime;
    public long datetime;
    public int vWidth;
    public int vHeight;
    public long size;
    public long lduration;
    public String genre;
    public String subtitle;
    public String ument_action;
    public String tag;
    /**
     * These defaults survive Gson parsing when the JSON omits the key, since Gson calls the
     * default constructor.
     */
    public int type = 1;
    public boolean isDownload = false;
    public boolean inDownloadCenter = false;
    public int selecttype = 0;


    public String tinyVideoID = "-1";
    public String tinyVideoMp3Url = "";

    /**
     * Transient, so neither Java serialization nor Gson stores it; after Java deserialization it
     * is null until parseTime recreates it.
     */
    transient SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");

    public static Mp3Rank fromJson(String text) {
        if (TextUtils.isEmpty(text)) return null;
        return new Gson().fromJson(text, Mp3Rank.class);
    }

    @Override
    public int compareTo(Mp3Rank another) {
        try {
            Date tempdate = parseTime(creatTime);
            Date anotherTempdate = parseTime(another.creatTime);
            if (tempdate == null || anotherTempdate == null) {
                // Entries with a missing or unparseable time sort after those that have one; two
                // such entries compare equal.
                return tempdate != null ? -1 : (anotherTempdate != null ? 1 : 0);
            }
            // The order is reversed: an earlier time returns 1, so sorting puts the latest entry
            // first; for example, comparing 9:00:00 with 10:00:00 on the same day gives 1.
            if (tempdate.before(anotherTempdate)) {
                return 1;
            } else if (tempdate.after(anotherTempdate)) {
                return -1;
            } else {
                return 0;
            }

        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Returns null for null text or for text that does not match yyyy-MM-dd H:mm:ss, for example a
     * value without seconds.
     */
    private Date parseTime(String text) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        }
        if (text == null) return null;
        try {
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

}
