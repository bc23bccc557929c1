/*
 * Declares three native methods returning byte or char arrays.
 */
package com.belbevo.sdk.domain;

public class DesDeclaration {
	
	//初始化向量
	public native byte[] getIv();
	
	//密钥
	public native char[] getK();
	
	public native byte[] getKeyValue();

}
