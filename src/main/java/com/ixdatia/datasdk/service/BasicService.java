/*
 * Declares the GET endpoints of the data SDK for Retrofit. Every path starts with mVersion, and
 * most add fixed mod and ac values, while some leave ac, or both, to an argument or a @QueryMap.
 * Most calls are decoded into BaseModel wrappers around a model type. The ResponseBody calls hand
 * the raw reply to the caller to parse. Retrofit refuses null values in a query map, so
 * HashMapReplaceNull maps store "" in their place. addNotification, getUserSpaceVideos and
 * sendFeedback are overloaded, and Java picks the version by argument types; the two sendFeedback
 * versions reach different ac values.
 */
package com.ixdatia.datasdk.service;

import com.ixdatia.datasdk.model.ABStartModel;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BackgroundPic;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.BlackList;
import com.ixdatia.datasdk.model.DanceFeedback;
import com.ixdatia.datasdk.model.DanceSong;
import com.ixdatia.datasdk.model.DanceTeam;
import com.ixdatia.datasdk.model.Feedback;
import com.ixdatia.datasdk.model.Feedbackmessage;
import com.ixdatia.datasdk.model.Feedbackmessageinfo;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.HotSearch;
import com.ixdatia.datasdk.model.HotSearchkeys;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.Message;
import com.ixdatia.datasdk.model.MessageNormal;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.NearbyPerson;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Point;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.RegModel;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.SearchUserMore;
import com.ixdatia.datasdk.model.Tag;
import com.ixdatia.datasdk.model.TagList;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.UserModel;
import com.ixdatia.datasdk.model.VideoAttentionModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;
import com.ixdatia.datasdk.model.VideoUserProfile;
import com.ixdatia.datasdk.model.Videoinfo;
import com.ixdatia.datasdk.model.WXShareModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation of this interface, and each method only returns an unsent
 * Call. The caller runs that Call with execute() or enqueue(), and a Call can run once, so a retry
 * needs clone(). BaseModel replies depend on the converter set on the Retrofit instance, and
 * whoever reads a ResponseBody reply must close it.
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
     * Takes no arguments at all, so the query is only mod=main&ac=regist. The returned data is
     * read as a single VideoUserProfile rather than a list.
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
     * The Java parameter is named type, but it travels under the query key action. The data part
     * is declared as Object, so no model class is bound to it.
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
     * Sends only the video id to mod=top&ac=ushare. Like the reporting calls under mod=emptylog,
     * it declares its data as Object.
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

    /**
     * Queries mod=search&ac=suggest_overall with the text in key and reads a list of SearchKey. An
     * empty key is still sent as key=, while Retrofit drops the parameter when key is null.
     */
    @GET(mVersion + "mod=search&ac=suggest_overall")
    Call<BaseModel<List<SearchKey>>> getSugList(@Query("key") String key);

    /**
     * Java picks this overload when the argument's static type is HashMapReplaceNull. Its put
     * stores "" for null, so entries added through put never reach Retrofit as null values. A
     * variable typed as plain Map goes to the other overload, which hits the same count_plush URL.
     */
    @GET(mVersion + "mod=top&ac=count_plush")
    Call<BaseModel<Object>> addNotification(@QueryMap HashMapReplaceNull<String, Object> maps);

    /**
     * Only mod=user is fixed here, so the map must carry ac and the other share fields. Without ac
     * in the map, the request is sent with no ac at all.
     */
    @GET(mVersion + "mod=user")
    Call<BaseModel<Object>> shareCallback(@QueryMap Map<String, Object> shareMaps);

    /**
     * Asks for the WeChat share data of one video id, and the reply is a single WXShareModel.
     */
    @GET(mVersion + "mod=video&ac=get_weixin_share")
    Call<BaseModel<WXShareModel>> getWeixinShare(@Query("vid") String vid);

    /**
     * Reads mod=top&ac=mp3_rank with no parameters and returns a list of Mp3Rank. The paged song
     * list, with type and page, comes from getDanceSongList under ac=dance_song.
     */
    @GET(mVersion + "mod=top&ac=mp3_rank")
    Call<BaseModel<ArrayList<Mp3Rank>>> getDanceSong();

    /**
     * Takes an int page but returns one DanceTeam object per page number, not a list.
     */
    @GET(mVersion + "mod=top&ac=team_recommend_index")
    Call<BaseModel<DanceTeam>> getDaren(@Query("page") int page);

    //获取用户点数
    @GET(mVersion + "mod=user&ac=get_user_cent")
    Call<BaseModel<Point>> getPoint(@Query("uid") String uid);

    /**
     * Looks up the playable addresses of one video through mod=video&ac=mp4 with vid. The reply is
     * read as a list of PlayUrl, so one video may come with several entries.
     */
    @GET(mVersion + "mod=video&ac=mp4")
    Call<BaseModel<ArrayList<PlayUrl>>> getPlayUrlList(@Query("vid") String vid);
    /**
     * Sends vid to mod=top&ac=uplay, with untyped data. This is a separate endpoint from
     * sendVideoHits (ac=hits), which takes source, position and its other fields in a map.
     */
    @GET(mVersion + "mod=top&ac=uplay")
    Call<BaseModel<Object>> watchPersonNum(@Query("vid") String vid);

    //推送点击等统计（普通 Map，值不能为 null）
    @GET(mVersion + "mod=top&ac=count_plush")
    Call<BaseModel<Object>> addNotification(@QueryMap Map<String, Object> maps);

    /*****
     *
     * 启动页、广告、活动相关的接口
     *
     */
    //启动页 A/B 标记
    @GET(mVersion + "mod=main&ac=ab_start")
    Call<BaseModel<ABStartModel>> getSplashABStart();

    //启动页广告配置
    @GET(mVersion + "mod=main&ac=screen_home")
    Call<BaseModel<ActiveModel>> getScreenHome();

    //广告展示、点击统计
    @GET(mVersion + "mod=ad&ac=stat")
    Call<BaseModel<ActiveModel>> adStat(@Query("userid") String userId, @Query("platform") String platform,
            @Query("stat_type") String statType, @Query("ad_id") String adId, @Query("source") String source);

    //活动列表
    @GET(mVersion + "mod=active&ac=lists")
    Call<BaseModel<List<ActiveModel>>> getActives(@Query("page") int page);

    //给视频选择参加的活动：datas 含 lists（一页活动）和 is_exist（"1" 为可以发起个人活动），原文由调用方解析
    @GET(mVersion + "mod=active&ac=select")
    Call<ResponseBody> getSelectActives(@Query("page") String page);

    //活动详情
    @GET(mVersion + "mod=active&ac=info")
    Call<BaseModel<ActiveModel>> getActiveInfo(@Query("pid") String pid);

    //发起个人活动
    @GET(mVersion + "mod=active&ac=add")
    Call<BaseModel<ActiveModel>> addPersonActive(@Query("name") String name, @Query("desc") String desc, @Query("pid") String pid);

    //领取勋章
    @GET(mVersion + "mod=user&ac=draw_medal")
    Call<BaseModel<ActiveModel>> drawMedal(@Query("taskid") String taskid);

    //首页背景图
    @GET(mVersion + "mod=top&ac=hot_tab")
    Call<BaseModel<List<BackgroundPic>>> getHotTabList(@Query("type") int type);

    //微信支付结果核对
    @GET(mVersion + "mod=pay&ac=wx_sync_result")
    Call<BaseModel<Object>> wxSyncPayResult(@Query("prepay_id") String prepayId);

    /*****
     *
     * 视频列表、点赞相关的接口
     *
     */
    //用户空间视频列表（endid 为数字时）
    @GET(mVersion + "mod=video&ac=space_show")
    Call<BaseModel<List<VideoUserProfile>>> getUserSpaceVideos(@Query("suid") int suid, @Query("endid") int endid, @Query("page")
            int page, @Query("key") String key);

    //用户赞过的视频
    @GET(mVersion + "mod=video&ac=user_like")
    Call<BaseModel<List<VideoUserProfile>>> getUserLikeVideos(@Query("suid") int suid, @Query("endid") int endid);

    //关注的人的视频
    @GET(mVersion + "mod=video&ac=follow_video")
    Call<BaseModel<List<VideoAttentionModel>>> getMoreFavList(@Query("action") String action, @Query("page") int page,
            @Query("endid") String endid, @Query("type") int type);

    //广场舞首页（原样返回，由调用方解析）
    @GET(mVersion + "mod=home&ac=gcw_index")
    Call<ResponseBody> getHomeDanceInfo();

    //广场舞首页某一栏的更多
    @GET(mVersion + "mod=home&ac=more")
    Call<BaseModel<List<VideoAttentionModel>>> loadHomeDanceMore(@Query("action") String action, @Query("page") String page,
            @Query("endid") String endid, @Query("open_time") String openTime);

    //点赞
    @GET(mVersion + "mod=video&ac=good")
    Call<BaseModel<GoodVideoModel>> getGood(@Query("vid") String vid, @Query("type") String type);

    //取消点赞
    @GET(mVersion + "mod=video&ac=cancel_good")
    Call<BaseModel<GoodVideoModel>> getCancelGood(@Query("vid") String vid);

    //没有伴奏音乐的反馈
    @GET(mVersion + "mod=video&ac=add_no_mp3")
    Call<BaseModel<Object>> addNoMp3(@Query("vid") String vid);

    //舞曲列表（type、page）
    @GET(mVersion + "mod=top&ac=dance_song")
    Call<BaseModel<ArrayList<DanceSong>>> getDanceSongList(@QueryMap Map<String, Object> params);

    //分类标签
    @GET(mVersion + "mod=top&ac=tags")
    Call<BaseModel<ArrayList<Tag>>> getTags();

    //举报（mod、ac 由 map 给出）
    @GET(mVersion)
    Call<BaseModel<String>> reportComment(@QueryMap Map<String, Object> params);

    /*****
     *
     * 小视频相关的接口（mod=lite；ac 由参数给出的几个接口见参数名）
     *
     */
    //小视频音乐信息
    @GET(mVersion + "mod=lite&ac=mp3_info")
    Call<BaseModel<TinyMp3ItemModel>> lite_mp3_info(@Query("mp3id") String mp3id, @Query("vid") String vid);

    //小视频特效信息
    @GET(mVersion + "mod=lite&ac=sticker_info")
    Call<BaseModel<TinyVideoStickerModel>> getStickerInfo(@Query("id") String id);

    //某首音乐下的小视频
    @GET(mVersion + "mod=lite")
    Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> getMp3LiteVideo(@Query("ac") String api, @Query("mp3id") String mp3id,
            @Query("id") String id, @Query("page") int page, @Query("order") String order);

    //某首音乐下的拍摄者
    @GET(mVersion + "mod=lite")
    Call<BaseModel<UserBaseModel>> getMp3LitePeople(@Query("ac") String api, @Query("mp3id") String mp3id,
            @Query("id") String id, @Query("page") int page);

    //主题活动下的小视频
    @GET(mVersion + "mod=lite&ac=theme_video")
    Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> getThemeLiteVideo(@Query("pid") String pid, @Query("page") int page,
            @Query("sort") String sort);

    //合集里的视频
    @GET(mVersion + "mod=lite&ac=merge_video")
    Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> getVideoMergeData(@Query("id") String id, @Query("type") String type);

    //小视频音乐列表（ac：mp3_list 全部，myfav 收藏的）
    @GET(mVersion + "mod=lite")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSong(@Query("ac") String listType, @Query("page") int page,
            @Query("type") String type, @Query("is_album") String isAlbum);

    //收藏、取消收藏小视频音乐（ac：fav / unfav）
    @GET(mVersion + "mod=lite")
    Call<BaseModel<Object>> getTinyVideoMp3Fav(@Query("ac") String action, @Query("mp3id") String mp3id);

    //小视频播放页滑动统计
    @GET(mVersion + "mod=emptylog&ac=tiny_slided")
    Call<BaseModel<Object>> getDanceTinySlided(@Query("vid") String vid, @Query("type") String type,
            @Query("position") String position, @Query("source") String source, @Query("client_module") String clientModule);

    /*****
     *
     * 用户、关注相关的接口
     *
     */
    //关注用户（多个 id 用逗号分隔）
    @GET(mVersion + "mod=user&ac=follow_user")
    Call<BaseModel<Object>> follow_user(@Query("suid") String suid, @Query("source") String source);

    //取消关注
    @GET(mVersion + "mod=user&ac=unfollow_user")
    Call<BaseModel<Object>> unfollow_user(@Query("suid") String suid, @Query("source") String source);

    //注册后推荐关注的人
    @GET(mVersion + "mod=user&ac=register_recommend")
    Call<BaseModel<List<RecommendFollowModel>>> getRegiterAttentionRecommend();

    //随机推荐的人
    @GET(mVersion + "mod=user&ac=random_recommend")
    Call<BaseModel<List<RecommendFollowModel>>> randomList(@Query("page") int page);

    //用户空间里推荐的人
    @GET(mVersion + "mod=user&ac=space_recommend")
    Call<BaseModel<List<RecommendFollowModel>>> getUserProfileRecommend(@Query("type") int type, @Query("suid") String suid);

    //某用户的推荐关注列表
    @GET(mVersion + "mod=user&ac=recommend_follow")
    Call<BaseModel<List<SearchUserMore>>> getRecommendFollowUser(@Query("suid") String suid, @Query("page") int page);

    //附近的人
    @GET(mVersion + "mod=user&ac=nearby")
    Call<BaseModel<List<NearbyPerson>>> getNearby(@Query("page") int page);

    //搜索用户
    @GET(mVersion + "mod=search&ac=user")
    Call<BaseModel<List<SearchUserMore>>> getSearchMoreUser(@Query("key") String key, @Query("page") int page);

    //可以 @ 的人（我关注的人；suid、page）
    @GET(mVersion + "mod=user&ac=space_follow")
    Call<BaseModel<ArrayList<Members>>> atFans(@QueryMap Map<String, Object> params);

    //粉丝、关注列表（ac、suid、page 由 map 给出）
    @GET(mVersion + "mod=user")
    Call<BaseModel<List<UserModel>>> getFansList(@QueryMap Map<String, Object> params);

    //黑名单
    @GET(mVersion + "mod=user&ac=blacklist")
    Call<BaseModel<List<BlackList>>> getBlackList();

    //移出黑名单
    @GET(mVersion + "mod=user&ac=del_blacklist")
    Call<BaseModel<Object>> delBlackList(@Query("suid") String suid);

    //改昵称
    @GET(mVersion + "mod=user&ac=change_nickname")
    Call<BaseModel<Account>> changeNickname(@Query("name") String name);

    //改签名
    @GET(mVersion + "mod=user&ac=change_signature")
    Call<BaseModel<Object>> changeSignnature(@Query("signature") String signature);

    //改舞蹈水平、角色、年龄段等资料
    @GET(mVersion + "mod=user&ac=update_info")
    Call<BaseModel<Object>> updateUserInfo(@QueryMap Map<String, Object> params);

    //上报位置
    @GET(mVersion + "mod=user&ac=update_location")
    Call<BaseModel<Object>> updateLocation();

    //空间背景换成默认图
    @GET(mVersion + "mod=user&ac=update_space_pic")
    Call<BaseModel<Object>> getDefaultBg(@Query("default") String type);

    //舞队名称
    @GET(mVersion + "mod=team&ac=save_name")
    Call<BaseModel<Object>> saveTeamName(@QueryMap Map<String, Object> params);

    //舞队地址
    @GET(mVersion + "mod=team&ac=save_address")
    Call<BaseModel<Object>> saveTeamAddress(@QueryMap Map<String, Object> params);

    /*****
     *
     * 注册、登录、手机号相关的接口
     *
     */
    //登录（ac 等由 map 给出）
    @GET(mVersion + "mod=user")
    Call<BaseModel<Account>> login(@QueryMap Map<String, Object> params);

    //手机号是否已注册
    @GET(mVersion + "mod=user&ac=isreg")
    Call<BaseModel<RegModel>> isreg(@Query("mobile") String mobile, @Query("zone") String zone);

    //发送验证码
    @GET(mVersion + "mod=user&ac=get_verify")
    Call<BaseModel<Object>> getVerify(@Query("mobile") String mobile, @Query("zone") String zone);

    //核对验证码，并确认手机号未注册
    @GET(mVersion + "mod=user&ac=check_register")
    Call<BaseModel<Object>> checkRegister(@QueryMap Map<String, Object> params);

    //手机号注册
    @GET(mVersion + "mod=user&ac=register")
    Call<BaseModel<Account>> registerByPhone(@QueryMap Map<String, Object> params);

    //绑定手机号
    @GET(mVersion + "mod=user&ac=bind_mobile")
    Call<BaseModel<Object>> bindMobile(@QueryMap Map<String, Object> params);

    //用手机验证码设新密码
    @GET(mVersion + "mod=user&ac=change_pwd_phone")
    Call<BaseModel<Account>> changePwdPhone(@QueryMap Map<String, Object> params);

    /*****
     *
     * 消息、反馈相关的接口
     *
     */
    //消息数
    @GET(mVersion + "mod=message&ac=count")
    Call<BaseModel<Message>> getMessages();

    //我的消息（ac、page 由 map 给出）
    @GET(mVersion + "mod=message")
    Call<BaseModel<ArrayList<MessageNormal>>> getMyMessage(@QueryMap Map<String, Object> params);

    //官方反馈列表
    @GET(mVersion + "mod=feedback&ac=lists")
    Call<BaseModel<ArrayList<Feedback>>> getFeedback(@Query("page") int page);

    //发反馈
    @GET(mVersion + "mod=feedback&ac=send")
    Call<BaseModel<Object>> sendFeedback(@Query("content") String content);

    //反馈缺少的音乐
    @GET(mVersion + "mod=feedback&ac=mp3_miss")
    Call<BaseModel<Object>> sendFeedback(@Query("name") String name, @Query("author") String author);

    //舞队私信概况
    @GET(mVersion + "mod=feedback&ac=dance")
    Call<BaseModel<DanceFeedback>> danceFeedback();

    //舞队私信会话列表
    @GET(mVersion + "mod=feedback&ac=dance_lists")
    Call<BaseModel<ArrayList<Feedbackmessage>>> getDanceFeedbackMessage(@Query("page") int page);

    //与某人的私信（suid、page）
    @GET(mVersion + "mod=feedback&ac=dance_info")
    Call<BaseModel<ArrayList<Feedbackmessageinfo>>> getDanceFeedbackMessageinfo(@QueryMap Map<String, Object> params);

    //发私信（suid、content）
    @GET(mVersion + "mod=feedback&ac=dance_send")
    Call<BaseModel<Object>> sendDanceFeedback(@QueryMap Map<String, Object> params);

    //私信对方的资料
    @GET(mVersion + "mod=feedback&ac=chat_user")
    Call<BaseModel<String>> getChatUserinfo(@Query("id") String id);

    /*****
     *
     * 旧版同步接口（RpcClient；原样返回，由调用方解析）
     *
     */
    //视频列表（ac 等由 map 给出）
    @GET(mVersion + "mod=video")
    Call<ResponseBody> getVideoList(@QueryMap Map<String, Object> params);

    //搜索视频（ac 等由 map 给出）
    @GET(mVersion + "mod=search")
    Call<ResponseBody> searchVideos(@QueryMap Map<String, Object> params);

    //单个视频
    @GET(mVersion + "mod=video&ac=byid")
    Call<ResponseBody> getVideoInfo(@Query("vid") String vid);

    //回复评论
    @GET(mVersion + "mod=message&ac=reply_comment")
    Call<ResponseBody> replyComment(@Query("content") String content, @Query("cid") String cid);

    //评论视频
    @GET(mVersion + "mod=video&ac=comment")
    Call<ResponseBody> sendComment(@Query("vid") String vid, @Query("content") String content);

    //播放出错上报
    @GET(mVersion + "mod=video&ac=play_error")
    Call<ResponseBody> reportPlayError(@QueryMap Map<String, Object> params);

    /*****
     *
     * 统计上报相关的接口
     *
     */
    //列表、广告曝光（oid 为逗号分隔的 id）
    @GET(mVersion + "mod=emptylog&ac=exposure")
    Call<BaseModel<Object>> sendExposure(@QueryMap Map<String, Object> params);

    //广告点击等带参数的上报
    @GET(mVersion + "mod=emptylog&ac=click")
    Call<BaseModel<Object>> sendParams(@QueryMap Map<String, Object> params);

    //播放流畅度（缓冲、播放时长）
    @GET(mVersion + "mod=emptylog&ac=play_speed")
    Call<BaseModel<Object>> sendPlaySpeed(@QueryMap Map<String, Object> params);

    //页面访问（page、source、client_module）
    @GET(mVersion + "mod=emptylog&ac=page")
    Call<BaseModel<Object>> sendPageView(@Query("page") String page, @Query("source") String source,
            @Query("client_module") String clientModule);

    //一次播放（来源、位置、推荐标记、CDN）
    @GET(mVersion + "mod=top&ac=hits")
    Call<BaseModel<Object>> sendVideoHits(@QueryMap Map<String, Object> params);
}
