package com.ixdatia.datasdk.service;

import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DanceTeam;
import com.ixdatia.datasdk.model.HotSearch;
import com.ixdatia.datasdk.model.HotSearchkeys;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Point;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.TagList;
import com.ixdatia.datasdk.model.VideoUserProfile;
import com.ixdatia.datasdk.model.Videoinfo;
import com.ixdatia.datasdk.model.WXShareModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method returns a Retrofit Call, and nothing is sent until it is executed or enqueued.
 */
public interface BasicService {

    String mVersion = "api.php?";

    /*****
     *
     * 首页相关的接口
     *
     */
    //获取首页列表数据
    @GET(mVersion + "mod=home&ac=index")
    Call<BaseModel<List<Videoinfo>>> getHomeIndex(@Query("page") String page);

    //获取热门关键词
    @GET(mVersion + "mod=home&ac=hot_keyword")
    Call<BaseModel<ArrayList<HotSearch>>> getHotKeyWord();

    //获取本周排行数据
   @GET(mVersion + "mod=video&ac=top")
    Call<BaseModel<List<Videoinfo>>> getWeekTop(@Query("page") String page);

    //获取达人新视频数据
    @GET(mVersion + "mod=video&ac=daren_new_video")
    Call<BaseModel<List<Videoinfo>>> getDarenNewVideo(@Query("page") String page, @Query("endid") String endid);

    //获取热门标签数据
    @GET(mVersion + "mod=top&ac=tag_list")
    Call<BaseModel<ArrayList<TagList>>> getTagsList();

    //获取版本更新信息
    @GET(mVersion + "mod=main&ac=update")
    Call<BaseModel<ReleaseInfo>> getReleaseInfo(@Query("type") String type);

    /**
     * Takes no arguments, so the request carries only mod and ac.
     */
    @GET(mVersion + "mod=main&ac=regist")
    Call<BaseModel<VideoUserProfile>> sendRegist();

    //获取热搜
    @GET(mVersion + "mod=home&ac=hot_search")
    Call<BaseModel<HotSearchkeys>> getHotSearch();

    /*****
     *
     * 视频列表相关的接口
     *
     */
    //获取搜索结果列表数据
    @GET(mVersion + "mod=search&ac=all_video")
    Call<BaseModel<List<Videoinfo>>> getSearchVideoList(@Query("key") String key, @Query("page") int page);

    //获取单个视频数据
    @GET(mVersion + "mod=video&ac=byid")
    Call<BaseModel<Videoinfo>> getVideoinfoByid(@Query("vid") String vid);

    //获取相关热门视频数据
    @GET(mVersion + "mod=video&ac=related_hot")
    Call<BaseModel<List<Videoinfo>>> getHotList(@Query("vid") String vid);

    /**
     * The Java parameter is named type, but it is sent as the "action" query key.
     */
    @GET(mVersion + "mod=emptylog&ac=grow_downflo")
    Call<BaseModel<Object>> growDownflo(@Query("action") String type);

    //推送到达统计
    @GET(mVersion + "mod=emptylog&ac=push_arrival")
    Call<BaseModel<Object>> pushReceived(@QueryMap HashMapReplaceNull<String, Object> maps);

    //用户空间视频列表
    @GET(mVersion + "mod=video&ac=space_show")
    Call<BaseModel<List<VideoUserProfile>>> getUserSpaceVideos(@Query("suid") int suid, @Query("endid") String endid, @Query("page")
            int page, @Query("key") String key);

    //根据VID获取MP3数据
    @GET(mVersion + "mod=video_upload&ac=get_mp3_info")
    Call<BaseModel<Mp3Rank>> getMp3InfoByVid(@Query("vid") String vid);

    //添加收藏
    @GET(mVersion + "mod=fav&ac=add")
    Call<BaseModel<Object>> toCollectList(@Query("vid") String vid, @Query("suid") String userId);

    //取消收藏
    @GET(mVersion + "mod=fav&ac=cancel")
    Call<BaseModel<Object>> unCollectList(@Query("vid") String vid, @Query("suid") String userId);

    //获取收藏列表
    @GET(mVersion + "mod=fav&ac=lists")
    Call<BaseModel<ArrayList<Videoinfo>>> getCollectList(@Query("page") String page);

    //获取profile页的数据
    @GET(mVersion + "mod=user&ac=space_user")
    Call<BaseModel<Profileinfo>> getSpaceUserByUid(@Query("suid") String suid);

    /***
     *
     * 登陆相关的接口
     *
     */
    @GET(mVersion + "mod=user&ac=login")
    Call<BaseModel<Account>> login3rd(@QueryMap Map<String, Object> maps);

    /**
     * The response data is typed Object, so no fields are read from it.
     */
    @GET(mVersion + "mod=top&ac=ushare")
    Call<BaseModel<Object>> shareSuccessSum(@Query("vid") String vid);
    /***
     *
     * 搜索转发等相关的接口
     *
     */
    @GET(mVersion + "mod=top")
    Call<BaseModel<ArrayList<Object>>> sendsemId(@QueryMap Map<String, Object> hashmap);

    @GET(mVersion + "mod=search&ac=suggest_overall")
    Call<BaseModel<List<SearchKey>>> getSugList(@Query("key") String key);

    /**
     * Null values are sent as empty strings rather than failing the request.
     */
    @GET(mVersion + "mod=top&ac=count_plush")
    Call<BaseModel<Object>> addNotification(@QueryMap HashMapReplaceNull<String, Object> maps);

    /**
     * The path names only mod, so ac and every other key must come from the map. A plain Map here,
     * so a null value makes request building throw.
     */
    @GET(mVersion + "mod=user")
    Call<BaseModel<Object>> shareCallback(@QueryMap Map<String, Object> shareMaps);

    @GET(mVersion + "mod=video&ac=get_weixin_share")
    Call<BaseModel<WXShareModel>> getWeixinShare(@Query("vid") String vid);

    @GET(mVersion + "mod=top&ac=mp3_rank")
    Call<BaseModel<ArrayList<Mp3Rank>>> getDanceSong();

    /**
     * Here page is an int, while most list endpoints take page as a String.
     */
    @GET(mVersion + "mod=top&ac=team_recommend_index")
    Call<BaseModel<DanceTeam>> getDaren(@Query("page") int page);

    //获取用户点数
    @GET(mVersion + "mod=user&ac=get_user_cent")
    Call<BaseModel<Point>> getPoint(@Query("uid") String uid);

    /**
     * Returns every PlayUrl entry listed for one vid.
     */
    @GET(mVersion + "mod=video&ac=mp4")
    Call<BaseModel<ArrayList<PlayUrl>>> getPlayUrlList(@Query("vid") String vid);
    /**
     * The response data is typed Object and carries nothing typed back.
     */
    @GET(mVersion + "mod=top&ac=uplay")
    Call<BaseModel<Object>> watchPersonNum(@Query("vid") String vid);
}
