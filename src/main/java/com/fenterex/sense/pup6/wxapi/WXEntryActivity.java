/*
 * Receives callbacks from the WeChat open SDK and passes login results to Unity. onCreate builds
 * an IWXAPI with the app id stored in Constants.APP_ID, which MainActivity sets in initWeChat or
 * setWeChatAppid, then hands the launching intent to the SDK. For an auth response, onResp turns
 * the result into one string, either the auth code or an error name, sends it to the Unity object
 * UserInfoController and closes the activity.
 */
package com.fenterex.sense.pup6.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import net.sourceforge.simcpux.Constants;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		
		// The SDK reads the intent and reports back through this activity's onReq and onResp.
		api.handleIntent(getIntent(), this);
		Log.e ("app_debug", "WXEntryActivity");
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {

		SendAuth.Resp authResp = (SendAuth.Resp)resp;
		// If errCode matches none of the listed cases, code keeps this initial value and Unity
		// receives it unchanged.
		String code = "";
		Log.e ("app_debug", "getType = "+authResp.getType());
		switch (authResp.getType()) {
		// Share responses are only logged, and finish() is called only on the auth branch.
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			Log.e ("app_debug", "COMMAND_SENDMESSAGE_TO_WX 分享 ");
			break;
		case ConstantsAPI.COMMAND_SENDAUTH:
			switch (authResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				code = authResp.code;
				// Only a successful login sets the shared ISLOGIN flag. Failures leave it as it
				// was.
				Constants.ISLOGIN = true;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				code = "ERR_AUTH_DENIED";
				break;
			case BaseResp.ErrCode.ERR_BAN:
				code = "ERR_BAN";
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				code = "ERR_SENT_FAILED";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				code = "ERR_UNSUPPORT";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				code = "ERR_USER_CANCEL";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				code = "ERR_COMM";
				break;
			}
			Log.e ("app_debug", "code = " +code);
			// This is the same Unity target and method that MainActivity.isWXAppInstalled uses for
			// its INSTALL and NOT_INSTALL replies.
			UnityPlayer.UnitySendMessage ("UserInfoController", "receiveWXCode", code);
			finish();
			break;
		}
	}
	
}
