/*
 * Checks that WXEntryActivity passes an auth answer on to Unity and then finishes. The answer is
 * built as a SendAuth.Resp, sent through MMessageActV2 from the test application, and the Intent
 * this produces starts the activity. Results are read from the newest Unity log entry and from
 * Constants.ISLOGIN.
 */
package com.fenterex.sense.pup6.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garralia.main.MainActivityTest.lastUnityMessage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.garralia.main.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.sourceforge.simcpux.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void answerReachesUnityAndFinishes() {
		// Setting the appid through MainActivity fills Constants.APP_ID first. ISLOGIN is static
		// and shared across tests, so it is reset here.
		Robolectric.setupActivity(MainActivity.class).setWeChatAppid("wx_test_app");
		Constants.ISLOGIN = false;

		// A denied answer sends its error name instead of a code, keeps ISLOGIN false and still
		// finishes the activity.
		WXEntryActivity denied = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
		assertEquals("UserInfoController receiveWXCode ERR_AUTH_DENIED", lastUnityMessage());
		assertFalse(Constants.ISLOGIN);
		assertTrue(denied.isFinishing());

		answer(BaseResp.ErrCode.ERR_OK, "auth_code_1");
		assertEquals("UserInfoController receiveWXCode auth_code_1", lastUnityMessage());
		assertTrue(Constants.ISLOGIN);
	}

	// Sends WeChat's answer the way WeChat does and starts the activity with the intent it makes.
	private static WXEntryActivity answer(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		Application wechat = RuntimeEnvironment.getApplication();
		MMessageActV2.Args args = new MMessageActV2.Args();
		// Targeting this app's own package makes the intent resolve to its WXEntryActivity, and
		// the assert below fails early if nothing matches.
		args.targetPkgName = wechat.getPackageName();
		args.content = "weixin://sendresp";
		args.bundle = bundle;
		MMessageActV2.send(wechat, args);
		Intent intent = shadowOf(wechat).getNextStartedActivity();
		assertNotNull(wechat.getPackageManager().resolveActivity(intent, 0));
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}
}
