/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass each incoming intent to
 * the SDK, which calls back onReq or onResp on this activity. A successful login response is
 * rebroadcast inside the app with its code. Any other successful response is treated as a share
 * and reported to the server, unless its share id is already recorded. Show-message requests open
 * the attached extInfo, either as an in-app URI or as a link. The static share_id and isSharing
 * fields are read and reset here.
 */
package com.evdaro.dance.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.rpc.PageCallback.PageInfo;
import com.bokecc.basic.social.ShareToFriendUtil;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.PageTrack;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evdaro.dance.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	@SuppressWarnings("unused")
	private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	
	private final String scope = "snsapi_userinfo";
	
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The app id comes from a string resource, and wxApi must exist before handleIntent can
		// dispatch callbacks.
		wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WEIXIN_APP_ID), false);
		wxApi.handleIntent(getIntent(), this);
	}
	
	public void sendAuth(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = "wechat_sdk_chuanbang";
		wxApi.sendReq(req);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
   		// setIntent makes later getIntent calls return this newest intent rather than the one that
   		// first created the activity.
   		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// request to show a message sent from WeChat
		case 4:
			handleShowMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.i("", "BaseResp.ErrCode.ERR_OK");
			// Only auth responses carry a login code; every other successful response, such as a
			// share result, goes to reportShareSuccess.
			if(resp instanceof SendAuth.Resp) {
				final String code =  ((SendAuth.Resp) resp).code;
				sendLoginBroadcast(code);
			} else {
				reportShareSuccess();
			}
			// The toast appears only on success. The flag is cleared below for every response, so
			// cancel or error codes just reset it and finish.
			if (ShareToFriendUtil.isSharing) {
				ToastUtils.getInstance().showToast("分享成功");
			}
			break;
		default:
			break;
		}
		ShareToFriendUtil.isSharing = false;
		this.finish();
	}
	
	/**
	 * 发送微信登录成功广播
	 * @param code
	 */
	private void sendLoginBroadcast(String code){
		Intent intent = new Intent();
		intent.putExtra("weixinlogin", code);
		intent.setAction("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        PageTrack.onPageEnd(WXEntryActivity.this, getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTrack.onPageStart(WXEntryActivity.this, getClass().getName());
    }

	private void handleShowMessage(ShowMessageFromWX.Req showReq) {
		WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
		String extInfo = obj.extInfo;
		if(!TextUtils.isEmpty(extInfo)){
			// Only extInfo containing this marker is parsed as a URI. When it starts with a
			// backspace character, replace removes every backspace in the string, not just the
			// leading one. Any other non-empty value goes to openLink.
			if(extInfo.contains("ixdatia")){
		        extInfo = extInfo.startsWith("\b") ? extInfo.replace("\b","") : extInfo;
 		        Uri uri = Uri.parse(extInfo);
		        Intent intent = new Intent();
    	        intent.setData(uri);
    	        intent.setPackage(getPackageName());
     	        try {
     	            startActivity(intent);
     	        } catch (ActivityNotFoundException e) {
     	            // A URI with no matching activity in this package is logged and ignored, and
     	            // the activity still finishes.
     	            Log.w("WXEntryActivity", "no activity for extInfo", e);
     	        }
			}else{
				IntentUtils.openLink(this, false, obj.extInfo);
			}
		}
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void reportShareSuccess() {
		if (!TextUtils.isEmpty(GlobalApplication.share_id)) {
			String vids = AppPrefs.getSharedIds(getApplicationContext());
			// The request runs when the stored ids are empty or do not contain share_id. The check
			// is a substring match, so a stored "123" also suppresses id "12".
			if (!(!TextUtils.isEmpty(vids) && !TextUtils.isEmpty(GlobalApplication.share_id) && vids
					.contains(GlobalApplication.share_id))) {
				ApiManager.getInstance().request(ApiManager.getBasicService2().shareSuccessSum(GlobalApplication.share_id), new ResultListener<Object>() {
					@Override
					public void onSuccess(Object result, PageInfo pageInfo) throws Exception {
						AppPrefs.addSharedId(getApplicationContext(), GlobalApplication.share_id);
						// share_id stays set for 2000 ms after a successful report, then is
						// cleared.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								GlobalApplication.share_id = "";
							}
						}, 2000);
					}
				});
			}
		}
	}

}
