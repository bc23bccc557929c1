/*
 * Contract for objects that load from and write to JSONObject.
 */
package com.belbevo.sdk.domain;

import org.json.JSONObject;

public interface JsonParseInterface {
	
	void parseJson(JSONObject jb);
	
	JSONObject buildJson();
	
	String getShotName();

}
