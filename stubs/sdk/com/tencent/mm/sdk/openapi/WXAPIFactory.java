// Plain stand-in for the WeChat SDK (cannot be had here; billing answers unpaid): sendReq(PayReq) starts
// <app package>.wxapi.WXPayEntryActivity with a cancelled pay answer (errCode -2); handleIntent turns it into onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Fakes WeChat's entry point without ever reaching WeChat: registerApp returns true whatever the
 * id, and sendReq refuses every request other than a pay request.
 */
public final class WXAPIFactory {
	private static final String TYPE = "_wxapi_command_type", ERR = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
				intent.putExtra(ERR, -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
