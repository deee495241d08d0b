/*
 * Singleton entry point for a WeChat payment. payInit prefetches the payment parameters and the
 * contact text on two background threads. payment stores the order details and callback, then
 * calls PayZXWXLoad directly, or first starts PayInit when any parameter is empty and continues
 * from its Handler message. Shared state lives in PayConfig's static fields and in this class's
 * static callback and dialog. Only the latest payment call's activity, callback and dialog are
 * used.
 */
package com.zf.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zf.config.PayConfig;
import com.zf.i.IFusionPay;
import com.zf.util.HttpUtils;
import com.zf.wx.PayZXWXLoad;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {


    private static PayManager payManager = null;
    /**
     * A new dialog is made for each payment call; before the first call, showDialog and
     * removeDialog do nothing.
     */
    private static ProgressDialog dialog;

    /**
     * Each payment call replaces this; payFail and PayZXWXLoad both receive it.
     */
    public static IFusionPay payCallBack;

    private int price;
    private String channel;
    private String cpParameter;

    private Activity mActivity;

    private PayManager() {}

    //获取微信支付参数
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayConfig.GET_INITPA_OK:
                    // 获取微信参数成功
                    payWX();
                    break;
                case PayConfig.GET_INITPA_NO:
                    // 获取微信参数失败
                    payFail(1004);
                    break;
                default:
                    payFail(1004);
                    break;
            }
        }
    };


    public static PayManager getInstance() {
        if (payManager == null) {
            synchronized (PayManager.class) {
                if (payManager == null) {
                    payManager = new PayManager();
                }
            }
        }
        return payManager;
    }


    /**
     * 初始化函数
     */
    public void payInit() {
        // Both fetches run concurrently and notify nobody; payment later checks whether the
        // parameters arrived.
        getPayParams();
        getContacts();
    }

    private void getPayParams() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Failures are ignored here; any field left empty makes payment fetch again
                // through PayInit.
                String result = HttpUtils.sendGetRequest(PayConfig.GET_PARAMS, null);

                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        PayConfig.syncCode = json.getString("code");
                        PayConfig.zxAppId = json.getString("appid");
                        PayConfig.zxMchId = json.getString("mch_id");
                        PayConfig.zxMchKey = json.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void getContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.sendGetRequest(PayConfig.RONGHE_WAP, null);
                if (result != null) {
                    try {
                        // The <br> markers are removed before parsing; any failure restores the
                        // built-in default contacts.
                        JSONObject jsonObject = new JSONObject(result.replace("<br>", ""));
                        PayConfig.contacts = jsonObject.getString("url2");
                    } catch (JSONException e) {
                        PayConfig.contacts = "13800000000/10000001";
                        e.printStackTrace();
                    }
                } else {
                    PayConfig.contacts = "13800000000/10000001";
                }
            }
        }).start();
    }


    /**
     * channel and cpParameter must be non-null, because their lengths are read; they are cut to 8
     * and 55 characters, so a 10-character channel keeps its first 8.
     */
    public void payment(Activity activity, int price, String channel, String cpParameter, IFusionPay payCallBack) {

        if (channel.length() > 8){
            channel = channel.substring(0, 8);
        }

        if (cpParameter.length() > 55){
            cpParameter = cpParameter.substring(0, 55);
        }

        this.mActivity = activity;
        this.price = price;
        this.channel = channel;
        this.cpParameter = cpParameter;

        PayManager.payCallBack = payCallBack;

        dialog = new ProgressDialog(activity);

        // A null or empty value in any field triggers a fresh fetch, for example when payInit's
        // fetch has not finished; the handler then calls payWX or reports 1004.
        if (TextUtils.isEmpty(PayConfig.zxAppId)
                        || TextUtils.isEmpty(PayConfig.zxMchId)
                        || TextUtils.isEmpty(PayConfig.zxMchKey)
                        || TextUtils.isEmpty(PayConfig.syncCode)) {

            new PayInit(handler).start(); // 获取关键参数
        } else {

            payWX();

        }


    }

    private void payWX() {
        // This reads the instance fields at call time, so a later payment call made before PayInit
        // replies changes what this payment uses.
        new PayZXWXLoad(mActivity, channel, price, cpParameter, payCallBack).payment();
    }


    public static void showDialog() {
        if (dialog == null) {
            return;
        }
        dialog.setMessage("获取支付结果...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void removeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // 支付失败
    private void payFail(final int code) {
        // The callback is always delivered on mActivity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payCallBack.payFusionFail(code);
            }
        });
    }

}
