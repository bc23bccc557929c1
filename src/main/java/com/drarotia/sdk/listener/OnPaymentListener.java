package com.drarotia.sdk.listener;

/**支付回掉接口**/
public interface OnPaymentListener {
	/**
     * 支付成功回调
     */
    void onPaySuccess(PaymentResult result);
    /**
     * 支付失败
     * @param errorCode 错误码
     * @param msg 提示信息
     * @param reMsg 返回的详细信息
     */
    void onPayFailure(int errorCode,String msg, String reMsg);
}
