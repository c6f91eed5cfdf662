/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand the intent to the IWXAPI,
 * which then calls back onReq or onResp on this activity. A successful login response is forwarded
 * as a package-local broadcast carrying the auth code. Share responses are reported to the server
 * with the id held in the shared static GlobalApplication.share_id, and successful reports clear
 * that id two seconds later. Every onResp path, and the show-message path, ends by finishing the
 * activity.
 */
package com.bokecc.dance.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcConstants;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.UrlConstants;
import com.bokecc.basic.utils.PageTrack;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	private final String scope = "snsapi_userinfo";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The app id comes from resources, and the false argument is passed as the SDK's
		// signature-check flag.
		api = WXAPIFactory.createWXAPI(this,
				getResources().getString(R.string.WEIXIN_APP_ID), false);

		api.handleIntent(getIntent(), this);
	}

	/**
	 * 请求微信获取用户信息
	 */
	public void sendAuth() {
		// Requests an auth code with the snsapi_userinfo scope; the result arrives later in onResp
		// as a SendAuth.Resp.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = "wechat_sdk_chuanbang";
		api.sendReq(req);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is dispatched.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			handleShowMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancel, auth-denied and any other error code are all reported as share_fail; only ERR_OK
		// branches further.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			reportShareResult("share_fail", UrlConstants.wxChatKey);
			break;
		case BaseResp.ErrCode.ERR_OK:
			Log.i("", "BaseResp.ErrCode.ERR_OK");
			// A login response breaks out here, so no share report, success count or ShareActivity
			// cleanup happens for it.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp login_resp = (SendAuth.Resp) resp;
				String code = login_resp.code;
				sendLoginBroadcast(code);
				break;
			}
			// Both reports read share_id when they are issued, and it is only cleared by delayed
			// runnables after a successful response, so the second call still sees the id.
			reportShareResult("share", UrlConstants.wxChatKey);
			reportShareSuccess();
			// ShareActivity keeps a static reference to its open instance; that instance is
			// finished and the reference set to null.
			if (ShareActivity.mShareActivity != null) {
				ShareActivity.mShareActivity.finish();
				ShareActivity.mShareActivity = null;
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			reportShareResult("share_fail", UrlConstants.wxChatKey);
			break;
		default:
			reportShareResult("share_fail", UrlConstants.wxChatKey);
		}
		// This finish covers every error code, so the activity does not stay open after a
		// response.
		this.finish();
	}

	private void sendLoginBroadcast(String weixinlogin) {
		Intent i = new Intent();
		i.putExtra("weixinlogin", weixinlogin);
		i.setAction("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTrack.onPageEnd(this, getClass()
				.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTrack.onPageStart(this, getClass()
				.getName());
	}

	private void reportShareSuccess() {
		// The success count is sent at most once per share id: ids already stored by AppPrefs are
		// skipped, and an id is stored only after the server call succeeds.
		if (!TextUtils.isEmpty(GlobalApplication.share_id)) {
		String i = AppPrefs.getSharedIds(getApplicationContext());
			if (TextUtils.isEmpty(i) || TextUtils.isEmpty(GlobalApplication.share_id) || !i.contains(GlobalApplication.share_id)) {
		RpcClient2.getInstance().request(null, RpcClient2.getApi()
				.shareSuccessSum(GlobalApplication.share_id), new RpcCallback<Object>() {
			@Override
			public void onSuccess(Object resp, RpcResponse.RequestInfo originalRequest)
					throws Exception {
				AppPrefs.addSharedId(
       				getApplicationContext(), GlobalApplication.share_id);
				// The id is cleared two seconds later rather than at once; reportShareResult
				// schedules the same clearing.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						GlobalApplication.share_id = "";
					}
				}, 2000);
			}

			@Override
			public void onFailure(String reason, int errorCode) throws Exception {
			}
		});
			}
		}
	}

	private void reportShareResult(String action, String share_platform){
		// Any action other than exactly share becomes share_fail, so the server sees only those
		// two values.
		action = "share".equals(action)?action:"share_fail";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ac", action);
		map.put("vid", GlobalApplication.share_id);
		map.put("utm_campaign", "client_share");
		map.put("utm_source", "ixdatia_android");
		map.put("utm_medium", share_platform);
		map.put("utm_type", UrlConstants.defaultFlag);
		
		RpcClient2.getInstance().request(null, RpcClient2.getApi()
				.shareCallback(map), new RpcCallback<Object>() {
			@Override
			public void onSuccess(Object resp, RpcResponse.RequestInfo request) throws Exception {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						GlobalApplication.share_id = "";
					}
				}, 2000);
			}

			@Override
			public void onFailure(String reason, int errorCode) throws Exception {
			}

		});
	}

	// 分享的消息被点击之后，微信返回消息内容，打开app显示
	private void handleShowMessage(ShowMessageFromWX.Req req) {
		// The cast expects the message to carry a WXAppExtendObject, whose extInfo holds the link
		// to open.
		WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
		String url = obj.extInfo;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("ixdatia")) {
				// replace removes every backspace character, not only the leading one that
				// triggers it.
				if (url.startsWith("\b")) {
					url = url.replace("\b", "");
				}
				Uri uri = Uri.parse(url);
				Intent intentweb = new Intent();
				intentweb.setData(uri);
				// Limiting the intent to this package keeps the link inside the app; if no
				// activity here matches, the failure is only logged.
				intentweb.setPackage(getPackageName());
				try {
					startActivity(intentweb);
				} catch (ActivityNotFoundException e) {
					Log.w("WXEntryActivity", "no activity for extInfo", e);
				}
			}else{
				// Links without that marker go to IntentUtils.openLink with the unmodified
				// extInfo.
				IntentUtils.openLink(this, false, obj.extInfo);
			}
		}
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
