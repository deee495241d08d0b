/*
 * Background thread that fetches the WeChat payment parameters and reports back to the given
 * Handler. It posts GET_INITPA_OK only after all four PayConfig fields are set, and GET_INITPA_NO
 * on a null response or a parse failure. PayManager starts it when any parameter is still empty.
 */
package com.zf.start;

import android.os.Handler;

import com.zf.config.PayConfig;
import com.zf.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInit extends Thread {

	private Handler handler;

	public PayInit(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();

		String result = HttpUtils.sendGetRequest(PayConfig.GET_PARAMS, null);

		if (result != null) {
			try {
				// A missing key throws JSONException, so fields parsed before the failing one keep
				// their new values.
				JSONObject json = new JSONObject(result);
				PayConfig.syncCode = json.getString("code");
				PayConfig.zxAppId = json.getString("appid");
				PayConfig.zxMchId = json.getString("mch_id");
				PayConfig.zxMchKey = json.getString("key");

				handler.sendEmptyMessage(PayConfig.GET_INITPA_OK);

			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PayConfig.GET_INITPA_NO);
			}
		} else {
			handler.sendEmptyMessage(PayConfig.GET_INITPA_NO);
		}
	}

}
