/*
 * Process-wide payment settings held in static fields. The four WeChat parameters start empty and
 * are filled by the fetch threads in PayManager and PayInit. The contacts value is overwritten by
 * PayManager's contacts fetch. The int codes are Handler message types.
 */
package com.zf.config;

public class PayConfig {

	public static String zxRequst = "";


	// 微信支付参数
	public static String zxAppId;
	public static String zxMchId;
	public static String zxMchKey;
	public static String syncCode;

	// 联系方式
	public static String contacts = "13800000000/10000001";

	// Handler 消息码
	public static final int EXCUTE_AGAIN = 400;
	/**
	 * PayManager's handler calls payWX on 200 and reports failure code 1004 on 300 or any other
	 * code.
	 */
	public static final int GET_INITPA_OK = 200;
	public static final int GET_INITPA_NO = 300;


	// 融合支付 联系方式 API地址
	public static final String RONGHE_WAP = "http://pay.example/apiTvShow/itf/getallurlbyname?name=zxnewweixin";
	// 融合 微信参数 API地址
	public static final String GET_PARAMS = "http://pay.example/apiTvShow/citicpay/getwx";

	//回调参数传递地址
	public static final String CALL_BACK = "http://pay.example/apiTvShow/citicpay/notify/scan/";

}
