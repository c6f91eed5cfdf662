package com.bokecc.dance.player.interfaces.video;

/**
 * 播放卡片上的操作回调（点赞、取消点赞等），由 MediaWrapperView 在请求返回后调用。
 */
public interface VideoOperationListener {

    void onOperationStart();

    /** 点赞成功，count 为新的点赞数 */
    void onLiked(String count);

    /** 取消点赞成功，count 为新的点赞数 */
    void onUnliked(String count);

    void onOperationResult(String result);
}
