/*
 * Checks the request-body encoding round trip and two input checks in Utils. A JSON string with
 * Chinese text is Base64-encoded by Encrypt, compressed by GetDataImpl, and must come back
 * unchanged through unzip. isPhone must accept an 11-digit number starting with 1 and refuse the
 * nearby wrong shapes.
 */
package com.belbevo.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void requestBodyComesBackThroughUnzip() {
		String json = "{\"a\":\"玩家abc\",\"b\":\"pwd 123\"}";
		// Base64 of the UTF-8 bytes, as the stand-in server expects
		assertEquals("5Lit5paH", Encrypt.encode("中文"));
		// The compressed bytes are of the Base64 text, not of the JSON. The test still expects
		// unzip to return the plain JSON, so unzip must both inflate and decode.
		byte[] body = GetDataImpl.compress(Encrypt.encode(json).getBytes());
		assertEquals(json, GetDataImpl.unzip(new ByteArrayInputStream(body)));
		assertEquals(json, Encrypt.decode2(Encrypt.encode(json)));
	}

	@Test
	public void phoneAndMatch() {
		assertTrue(Utils.isPhone("13800138000"));
		assertFalse(Utils.isPhone("23800138000"));
		assertFalse(Utils.isPhone("1380013800"));
		assertFalse(Utils.isPhone("138001380001"));
		assertFalse(Utils.isPhone("1380013800a"));
		// This expects a true result from a single Chinese character in the middle of the text, so
		// isMatch finds the pattern anywhere rather than matching the whole string.
		assertTrue(Utils.isMatch("[\u4e00-\u9fa5]", "abc中def"));
		assertFalse(Utils.isMatch("[\u4e00-\u9fa5]", "abcdef"));
	}
}
