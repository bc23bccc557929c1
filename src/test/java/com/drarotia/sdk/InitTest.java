/*
 * Checks what DYSDKManager.init leaves behind for a plain Activity. The channel plugin must be a
 * DrarotiaSDK, the channel name and ids must be set on DYSDKManager, and they must also be copied
 * into YTAppService together with its dm.
 */
package com.drarotia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbevo.sdk.YTAppService;
import com.drarotia.sdk.dy.DrarotiaSDK;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitTest extends SdkTestBase {

	@Test
	public void initLoadsTheDyPluginAndReadsIdsFromMetaData() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		DYSDKManager.getInstance(game).init(game);

		// channel_sdk is private and static, so it is read by reflection with a null target.
		Field plugin = DYSDKManager.class.getDeclaredField("channel_sdk");
		plugin.setAccessible(true);
		assertTrue(plugin.get(null) instanceof DrarotiaSDK);
		assertEquals("dy", DYSDKManager.channel_name);
		assertEquals("1001", DYSDKManager.appid);
		assertEquals("2002", DYSDKManager.gameid);
		assertEquals("1001", YTAppService.appid);
		assertEquals("dy", YTAppService.agentid);
		assertNotNull(YTAppService.dm);
	}
}
