/*
 * Serializable model of an mp3 item: private fields behind getters and setters, plus static
 * constants for where an item was opened from, reverb types, file names and genres. The static
 * constants are not part of any serialized form; only instance fields are. No serialVersionUID is
 * declared, so the JVM derives one from the class shape. No method here checks a value against the
 * constants; every setter stores what it is given.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinyMp3ItemModel extends BaseModel implements Serializable {


    /**
     * Each FROM_TYPE constant's value equals its own name, so a stored fromType compares with
     * equals and reads the same in logs.
     */
    public static final String FROM_TYPE_MESSAGE_FEATURED_BANNER = "FROM_TYPE_MESSAGE_FEATURED_BANNER";
    public static final String FROM_TYPE_MESSAGE_FEATURED_SPLASH = "FROM_TYPE_MESSAGE_FEATURED_SPLASH";
    public static final String FROM_TYPE_MESSAGE_FEATURED = "FROM_TYPE_MESSAGE_FEATURED";
    public static final String FROM_TYPE_MESSAGE_FEATURED_BANNER_MP3 = "FROM_TYPE_MESSAGE_FEATURED_BANNER_MP3";
    public static final String FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3 = "FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3";
    public static final String FROM_TYPE_MESSAGE_FEATURED_MP3 = "FROM_TYPE_MESSAGE_FEATURED_MP3";
    public static final String FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME = "FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME";
    public static final String FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME = "FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME";
    public static final String FROM_TYPE_MESSAGE_FEATURED_THEME = "FROM_TYPE_MESSAGE_FEATURED_THEME";
    public static final String FROM_TYPE_XIUWU_LIST = "FROM_TYPE_XIUWU_LIST";
    public static final String FROM_TYPE_XIUWU = "FROM_TYPE_XIUWU";
    public static final String FROM_TYPE_XIUWU_ZHADUI = "FROM_TYPE_XIUWU_ZHADUI";
    public static final String FROM_TYPE_XIUWU_PAISHE = "FROM_TYPE_XIUWU_PAISHE";
    public static final String FROM_TYPE_PROFILE_PAISHE = "FROM_TYPE_PROFILE_PAISHE";
    public static final String FROM_TYPE_PROFILE_FANLI = "FROM_TYPE_PROFILE_FANLI";
    public static final String FROM_TYPE_PUSH = "FROM_TYPE_PUSH";
    public static final String FROM_TYPE_SPACE_ALBUM = "FROM_TYPE_SPACE_ALBUM";
    public static final String FROM_TYPE_SAMECITY_ALBUM = "FROM_TYPE_SAMECITY_ALBUM";
    public static final String FROM_TYPE_CAMERA_PUSH = "FROM_TYPE_CAMERA_PUSH";
    public static final String FROM_TYPE_CAMERA_H5 = "FROM_TYPE_CAMERA_H5";
    public static final String FROM_TYPE_NOLOGIN_ALBUM = "FROM_TYPE_NOLOGIN_ALBUM";
    public static final String FROM_TYPE_PLAY_ZHEDUI = "FROM_TYPE_PLAY_ZHEDUI";
    public static final String FROM_TYPE_BANNER = "FROM_TYPE_BANNER";
    public static final String FROM_TYPE_EXAMPLE = "FROM_TYPE_EXAMPLE";
    public static final String FROM_TYPE_ALBUM = "FROM_TYPE_ALBUM";
    public static final String FROM_TYPE_H5 = "FROM_TYPE_H5";
    public static final String FROM_TYPE_TINY = "FROM_TYPE_TINY";
    public static final String FROM_TYPE_TALENT = "FROM_TYPE_TALENT";
    public static final String FROM_TYPE_HOME_ALBUM = "FROM_TYPE_HOME_ALBUM";
    public static final String FROM_TYPE_TINYVIDEO_PLAY = "FROM_TYPE_TINYVIDEO_PLAY";
    public static final String FROM_TYPE_SPLASH_AD = "FROM_TYPE_SPLASH_AD";       //启动广告
    public static final String FROM_TYPE_FIRST_SHOOT = "FROM_TYPE_FIRST_SHOOT";
    public static final String FROM_TYPE_MINE_MEDAL = "FROM_TYPE_MINE_MEDAL";
    public static final String FROM_TYPE_MAIN = "FROM_TYPE_MAIN";
    public static final String FROM_TYPE_MINE_SPACE = "FROM_TYPE_MINE_SPACE";
    public static final String FROM_TYPE_RECOMMEND_FEATURED = "FROM_TYPE_RECOMMEND_FEATURED";
    public static final String FROM_TYPE_RECOMMEND_FEATURED_MP3 = "FROM_TYPE_RECOMMEND_FEATURED_MP3";
    public static final String FROM_TYPE_RECOMMEND_FEATURED_THEME = "FROM_TYPE_RECOMMEND_FEATURED_THEME";

    /**
     * Source tag for this item; it has no initializer, so it stays null until setFromType runs.
     */
    private String fromType;

    //音效类型：
    public static final int TYPE_MUSIC_EFFECT_NONE = -1;     //没音效
    /**
     * Reverb ids are not consecutive (0, 1, 5, 7, 8, with -1 for none), so mapping code should
     * compare values, not index arrays with them.
     */
    public static final int TYPE_MUSIC_EFFECT_SMALLROOM = 0;    //小房间
    public static final int TYPE_MUSIC_EFFECT_SMALLHALL = 1;    //小礼堂
    public static final int TYPE_MUSIC_EFFECT_CHURCH = 5;         //教堂
    public static final int TYPE_MUSIC_EFFECT_BATHROOM =8 ;       //浴室
    public static final int TYPE_MUSIC_EFFECT_UNDERCROFT = 7;    //地下室

    /**
     * Per-platform effect values kept as strings; nothing in this class converts them to the int
     * reverb constants.
     */
    private String effect_android;
    private String effect_ios;

    private String showType;

    private String id;

    private String name;
    private String mp3url;
    private String tag;
    private String pic;
    /**
     * long, so it reads 0 when never set.
     */
    private long duration;
    /**
     * General path, separate from the three per-track paths below.
     */
    private String path;
    /**
     * Explicitly 0 by default.
     */
    private int is_fav=0;//是否被收藏

    /**
     * Each name begins with a slash, so appending it to a directory without a trailing slash forms
     * a child path: "/a" plus NAME_YUAN gives "/a/yuan.aac". These are non-final, so any code can
     * reassign them at runtime.
     */
    public static String NAME_YUAN="/yuan.aac";
    public static String NAME_BAN="/ban.aac";
    public static String NAME_LYRIC="/ci.lrc";

    /**
     * Genre values 1 to 3; the genre field starts at 0, which matches none of them until setGenre
     * is called.
     */
    public static int TYPE_GENRE_MUSIC = 1;
    public static int TYPE_GENRE_ACCOMPANY = 2;
    public static int TYPE_GENRE_ACCOMPANY_LYRIC = 3;

    /**
     * Paths that correspond to NAME_YUAN, NAME_BAN and NAME_LYRIC; this class does not build them
     * from those names, so callers set each one.
     */
    private String pathYuanChang;
    private String pathBanzou;
    private String pathLyric;
    private int genre;

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * Returns null when setFromType was never called.
     */
    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getEffect_android() {
        return effect_android;
    }

    public void setEffect_android(String effect_android) {
        this.effect_android = effect_android;
    }

    public String getEffect_ios() {
        return effect_ios;
    }

    public void setEffect_ios(String effect_ios) {
        this.effect_ios = effect_ios;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns 0 for an item never given a genre.
     */
    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    public String getPathYuanChang() {
        return pathYuanChang;
    }

    public void setPathYuanChang(String pathYuanChang) {
        this.pathYuanChang = pathYuanChang;
    }

    public String getPathBanzou() {
        return pathBanzou;
    }

    public void setPathBanzou(String pathBanzou) {
        this.pathBanzou = pathBanzou;
    }

    public String getPathLyric() {
        return pathLyric;
    }

    public void setPathLyric(String pathLyric) {
        this.pathLyric = pathLyric;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

}
