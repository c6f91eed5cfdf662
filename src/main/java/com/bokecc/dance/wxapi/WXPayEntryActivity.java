/*
 * Receives WeChat pay results and turns them into package-local PAY_SUCCESS or PAY_FAILURE
 * broadcasts, then finishes. When the error code is zero, the result is first confirmed with the
 * server by prepay id, unless RpcConstants.skipPayResultCheck is set, in which case the SDK result
 * alone decides. A nonzero error code is reported as failure at once, and responses of other types
 * are ignored.
 */
package com.bokecc.dance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcConstants;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WEIXIN_APP_ID));
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Only pay responses are handled; for any other type the activity is left open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				if (!RpcConstants.skipPayResultCheck){
					try {
						// In this branch the broadcast and finish happen later, in the server
						// callback, not here.
						getWxPayResult(((PayResp) resp).prepayId);
					}catch (Exception e){
						e.printStackTrace();
					}

				}else {
					sendPayBroadcast("PAY_SUCCESS");
					this.finish();
				}
			} else {
				sendPayBroadcast("PAY_FAILURE");
				this.finish();
			}
		}
	}

	/**
	 * The action string is the whole message, and setPackage limits delivery to receivers in this
	 * app.
	 */
	private void sendPayBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public void getWxPayResult(String prepayId) {
		ApiClient apiClient = ApiClient.getInstance(RequestParams.getBasicParams());
		apiClient.getBasicService().wxSyncPayResult(prepayId).enqueue(new ApiCallback<Object>() {

			@Override
			public void onSuccess(Call<BaseModel<Object>> call, BaseModel<Object> model) {
				// Success needs a non-null model with code 0; any other code, a transport failure
				// or an error message all count as failure.
				if (model != null && model.getCode() == 0) {
					sendPayBroadcast("PAY_SUCCESS");
					WXPayEntryActivity.this.finish();
				} else {
					sendPayBroadcast("PAY_FAILURE");
					WXPayEntryActivity.this.finish();
				}
			}

			@Override
			public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
				sendPayBroadcast("PAY_FAILURE");
				WXPayEntryActivity.this.finish();
			}

			@Override
			public void onErrorMessage(String msg) {
				sendPayBroadcast("PAY_FAILURE");
				WXPayEntryActivity.this.finish();
			}
		});
	}
}
