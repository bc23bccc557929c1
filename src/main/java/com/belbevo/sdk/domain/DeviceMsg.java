/*
 * Plain holder for the device id and the device description that YTSDKManager fills in.
 */
package com.belbevo.sdk.domain;

/**
 * 设备信息：设备号和设备描述(本机号码||android版本)
 */
public class DeviceMsg {
	public String imeil;
	public String deviceinfo;
}
