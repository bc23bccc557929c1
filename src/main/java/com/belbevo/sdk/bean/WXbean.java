package com.belbevo.sdk.bean;

/**
 * 微信支付相关数据
 */
public class WXbean {
	/** 微信返回状态 */
	public int resultCode=-1;
	/** 订单号 */
	public String orderId;
	/** 服务端订单回调地址 */
	public String notifyUrl;
	/** 随机字符串 */
	public String nonceStr;
	/** 服务端提交订单返回的信息 */
	public String msg;

}
