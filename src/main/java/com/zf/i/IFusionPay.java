/*
 * Payment result callback; failures carry a numeric code such as 1004.
 */
package com.zf.i;

public interface IFusionPay {


    // 支付成功
    void payFusionSuccess();
    // 支付失败
    void payFusionFail(int code);

}
