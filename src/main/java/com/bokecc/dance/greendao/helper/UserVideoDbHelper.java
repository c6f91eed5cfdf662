/*
 * Keeps one row per uid in USER_VIDEO with how many of that author's videos were watched. All
 * public methods lock on the class and share one lazily opened session. addPlay reads the current
 * count through get, writes count + 1 through insert's merge path, then reads the row back.
 * Failures are printed and swallowed, so get answers null and insert leaves no visible change.
 */
package com.bokecc.dance.greendao.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.entity.UserVideo;
import com.bokecc.dance.greendao.DaoMaster;
import com.bokecc.dance.greendao.DaoSession;
import com.bokecc.dance.greendao.UserVideoDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * USER_VIDEO 表的读写：每位作者一行（uid 唯一），记录看过 TA 的视频次数和是否已弹过关注提示。
 */
public class UserVideoDbHelper {
    private static final String DB_NAME = "user_video.db";

    private static DaoSession daoSession;

    /**
     * Opened on first use with the application context; later calls reuse the same session for the
     * rest of the process.
     */
    private static synchronized UserVideoDao getDao() {
        if (daoSession == null) {
            Context context = GlobalApplication.getAppContext();
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession.getUserVideoDao();
    }

    /**
     * 按 uid 查找，没有时返回 null
     */
    public static synchronized UserVideo get(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            return getDao().queryBuilder()
                    .where(UserVideoDao.Properties.uid.eq(uid))
                    .unique();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入一位作者。已有该 uid 时把传入的非空字段合并到原记录上，否则新建一行。
     */
    public static synchronized void insert(UserVideo userVideo) {
        if (userVideo == null || TextUtils.isEmpty(userVideo.getUid())) {
            return;
        }
        try {
            // get locks on the same class, so calling it here re-enters without blocking.
            UserVideo old = get(userVideo.getUid());
            if (old == null) {
                if (userVideo.getTime() == null) {
                    userVideo.setTime(now());
                }
                getDao().insert(userVideo);
            } else {
                if (userVideo.getNum() != null) {
                    old.setNum(userVideo.getNum());
                }
                if (userVideo.getTips() != null) {
                    old.setTips(userVideo.getTips());
                }
                // The time is refreshed on every update, to the caller's value or the current
                // time.
                old.setTime(userVideo.getTime() != null ? userVideo.getTime() : now());
                getDao().update(old);
                // Copies the row id back so the caller's object refers to the updated row.
                userVideo.setId(old.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 看了这位作者的一个视频：次数加一，返回加过之后的记录
     */
    public static synchronized UserVideo addPlay(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        UserVideo userVideo = get(uid);
        int count = 0;
        // Example: a stored "3" becomes "4"; a missing row, an empty num or text like "abc" counts
        // as 0 and becomes "1".
        if (userVideo != null && !TextUtils.isEmpty(userVideo.getNum())) {
            try {
                count = Integer.parseInt(userVideo.getNum());
            } catch (NumberFormatException e) {
                count = 0;
            }
        }
        // Only uid and num are set, so the merge in insert keeps the stored tips.
        UserVideo update = new UserVideo();
        update.setUid(uid);
        update.setNum(String.valueOf(count + 1));
        insert(update);
        return get(uid);
    }

    private static String now() {
        // Local time to the second, as 19 characters, formatted with the CHINA locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
