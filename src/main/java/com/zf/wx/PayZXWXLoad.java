/*
 * Runs a WeChat QR payment: payment() posts the order built in the constructor, a returned
 * code_url is shown as a QR dialog, and the dialog's paid button posts a query for the same
 * out_trade_no. send() signs each request on a worker thread and handles the reply on the UI
 * thread, telling an order from a query by which map it was given. Results reach the caller only
 * through payCallBack.
 */
package com.zf.wx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zf.config.PayConfig;
import com.zf.i.IFusionPay;
import com.zf.start.PayManager;
import com.zf.util.HttpUtils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PayZXWXLoad {

	private Activity activity;
	private IFusionPay payCallBack;
	private Map<String, String> order = new TreeMap<>();

	public PayZXWXLoad(Activity activity, String channel, int price, String cpParameter, IFusionPay payCallBack) {
		this.activity = activity;
		this.payCallBack = payCallBack;
		order.put("service", "pay.weixin.native");
		order.put("appid", PayConfig.zxAppId);
		order.put("mch_id", PayConfig.zxMchId);
		// Fixed here so the later query reuses it: the channel followed by the current
		// milliseconds.
		order.put("out_trade_no", channel + System.currentTimeMillis());
		order.put("total_fee", String.valueOf(price));
		order.put("attach", cpParameter);
		order.put("notify_url", PayConfig.CALL_BACK + PayConfig.syncCode);
	}

	// 微信扫码下单
	public void payment() {
		send(order);
	}

	// 子线程签名提交网关，主线程处理结果
	private void send(final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					String text = "";
					for (Map.Entry<String, String> e : params.entrySet()) {
						text += e.getKey() + "=" + e.getValue() + "&";
					}
					// Entries are joined in the TreeMap's sorted key order as key=value&, then
					// key=<merchant key> is appended, e.g. {appid=a, mch_id=b} signs
					// "appid=a&mch_id=b&key=K", printed as 32 zero-padded upper-case hex digits.
					byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "key=" + PayConfig.zxMchKey).getBytes("UTF-8"));
					String sign = String.format("%032X", new BigInteger(1, md5));
					// The sign goes only into the JSON copy, not into params; any exception leaves
					// json empty, so a failed order gives 1001 and a failed query 1002.
					json = new JSONObject(HttpUtils.sendPostRequest(PayConfig.zxRequst, new JSONObject(params).put("sign", sign).toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = json;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Identity check: only the constructor's map is the order, and each query
						// is a fresh map.
						if (params != order) {
							// Closes the progress dialog that the paid button opened.
							PayManager.removeDialog();
							if ("SUCCESS".equals(result.optString("trade_state"))) {
								payCallBack.payFusionSuccess();
							} else {
								payCallBack.payFusionFail(1002);
							}
						} else if (result.has("code_url")) {
							showCode(result.optString("code_url"));
						} else {
							payCallBack.payFusionFail(1001);
						}
					}
				});
			}
		}).start();
	}

	// 二维码弹窗，支付后点按钮查询
	private void showCode(String codeUrl) {
		ImageView image = new ImageView(activity);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, 300, 300);
			int[] pixels = new int[300 * 300];
			for (int i = 0; i < pixels.length; i++) {
				// Row-major fill: index i is column i % 300 and row i / 300, so i = 301 is pixel
				// (1,1).
				pixels[i] = matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
			}
			image.setImageBitmap(Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.RGB_565));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity)
				.setTitle("微信扫码支付")
				.setMessage("客服：" + PayConfig.contacts)
				.setView(image)
				.setCancelable(false)
				.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 查询支付结果
						PayManager.showDialog();
						Map<String, String> query = new TreeMap<>();
						query.put("service", "unified.trade.query");
						query.put("mch_id", PayConfig.zxMchId);
						query.put("out_trade_no", order.get("out_trade_no"));
						send(query);
					}
				})
				.show();
	}

}
