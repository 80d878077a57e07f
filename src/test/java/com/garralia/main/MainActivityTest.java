/*
 * Robolectric tests that start a fresh MainActivity, drive one entry point and check what it
 * visibly does. The checks look at views under the content root, started or broadcast intents,
 * toasts, the clipboard, or the newest log line tagged Unity, which is where UnitySendMessage
 * output lands. WeChat is faked by installing a package that carries the SDK's own certificate.
 * Network state is faked by setting the active network on the shadow ConnectivityManager.
 */
package com.garralia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.fenterex.sense.pup6.R;
import com.unity3d.player.UnityPlayer;

import net.sourceforge.simcpux.Constants;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String APP_ID = "wx_test_app";
	private MainActivity activity;

	@Before
	public void launch() {
		// setupActivity runs create, start and resume before every test.
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void startShowsSplashOverPlayer() {
		assertTrue(player() instanceof UnityPlayer);
		assertSame(activity.v_splash, player().getChildAt(0));
		assertEquals(R.drawable.splash_bg, shadowOf(activity.v_splash.getBackground()).getCreatedFromResId());
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	@Test
	public void splashIsHiddenAndShownOnTheMainLooper() {
		activity.HideSplashView();
		// Hiding only queues work on the main looper. The splash stays a child until idle() runs
		// that work, and showing it again needs another idle().
		assertEquals(1, player().getChildCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player().getChildCount());
		activity.ShowSplashView();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(activity.v_splash, player().getChildAt(0));
	}

	@Test
	public void systemUiIsRestoredOnlyAfterShowSystemUi() {
		int hidden = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		activity.closeSystemUi();
		// closeSystemUi leaves FULLSCREEN alone. Before showSystemUi, a system change that also
		// hides navigation is kept; after it, the same change is turned back to FULLSCREEN.
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, player().getSystemUiVisibility());
		systemChangesUi(hidden);
		assertEquals(hidden, player().getSystemUiVisibility());
		activity.showSystemUi();
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, player().getSystemUiVisibility());
		systemChangesUi(hidden);
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, player().getSystemUiVisibility());
	}

	@Test
	public void webDialogWindowIsTheActivityWindow() {
		assertSame(activity.getWindow(), activity.getWebDialogWindow("https://example.com"));
	}

	@Test
	public void initWeChatRegistersTheAppWithWeChat() throws Exception {
		installWeChat();
		// setWeChatAppid only stores the id. initWeChat replaces it and broadcasts the SDK's
		// register intent, which is checked as the newest broadcast with appid=wx_test_app in its
		// content.
		activity.setWeChatAppid("wx_other");
		assertEquals("wx_other", Constants.APP_ID);
		activity.initWeChat(APP_ID);
		assertEquals(APP_ID, Constants.APP_ID);
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		Intent register = sent.get(sent.size() - 1);
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
		assertEquals("weixin://registerapp?appid=" + APP_ID, register.getStringExtra("_mmessage_content"));
	}

	@Test
	public void isWXAppInstalledTellsUnity() throws Exception {
		activity.initWeChat(APP_ID);
		// With no WeChat package the check reports NOT_INSTALL. After installWeChat the same call
		// reports INSTALL, both under receiveWXCode.
		activity.isWXAppInstalled();
		assertEquals("UserInfoController receiveWXCode NOT_INSTALL", lastUnityMessage());
		installWeChat();
		activity.isWXAppInstalled();
		assertEquals("UserInfoController receiveWXCode INSTALL", lastUnityMessage());
	}

	@Test
	public void loginByWeChatSendsAnAuthRequest() throws Exception {
		installWeChat();
		activity.initWeChat(APP_ID);
		activity.loginByWeChat();
		// The auth request goes out as an activity start to com.tencent.mm's WXEntryActivity,
		// carrying scope snsapi_userinfo, state wx_login and the appid.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", request.getComponent().getClassName());
		assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
		assertEquals("wx_login", request.getStringExtra("_wxapi_sendauth_req_state"));
		assertTrue(request.getStringExtra("_mmessage_content").contains("appid=" + APP_ID));
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		// Traced: no network gives 0, Wi-Fi gives 2, mobile with APN CMNET gives 1, mobile with
		// cmwap gives 3, and mobile with an empty APN gives 0.
		assertEquals(0, typeWith(null));
		assertEquals(2, typeWith(network(ConnectivityManager.TYPE_WIFI, null)));
		assertEquals(1, typeWith(network(ConnectivityManager.TYPE_MOBILE, "CMNET")));
		assertEquals(3, typeWith(network(ConnectivityManager.TYPE_MOBILE, "cmwap")));
		assertEquals(0, typeWith(network(ConnectivityManager.TYPE_MOBILE, "")));
	}

	@Test
	public void lostNetworkIsToldWithAToast() {
		typeWith(network(ConnectivityManager.TYPE_WIFI, null));
		connectivityChanges();
		// With Wi-Fi connected the broadcast shows no toast. Once the network is cleared, it shows
		// the disconnect text.
		assertEquals(0, ShadowToast.shownToastCount());
		typeWith(null);
		connectivityChanges();
		assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// A second activity that is created, recreated and destroyed must leave the receiver count
		// unchanged, so each instance unregisters what it registers.
		int receivers = shadowOf(activity.getApplication()).getReceiversForIntent(change).size();
		Robolectric.buildActivity(MainActivity.class).setup().recreate().destroy();
		assertEquals(receivers, shadowOf(activity.getApplication()).getReceiversForIntent(change).size());
	}

	@Test
	public void hasEnoughMemoryMeasuresTheVolumeOfThePath() {
		// Available blocks are 10 on external storage and 20 on /data, so card is the external
		// free size and /data has twice that.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats("/data", 100, 20, 20);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long card = 10L * ShadowStatFs.BLOCK_SIZE;
		assertEquals(card, activity.getSDAvailableSize());
		assertEquals(2 * card, activity.getSystemAvailableSize());
		// Paths under /sdcard and /mnt/sdcard are judged by external storage: card-1 bytes fit but
		// exactly card does not, while /data still has room for card.
		assertTrue(activity.hasEnoughMemory("/sdcard/game.zip", card - 1));
		assertFalse(activity.hasEnoughMemory("/mnt/sdcard/game.zip", card));
		assertTrue(activity.hasEnoughMemory("/data/data/game.zip", card));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Once external storage is unmounted, even a request for 0 bytes there is refused.
		assertFalse(activity.hasEnoughMemory("/sdcard/game.zip", 0));
	}

	@Test
	public void callPhoneOpensTheDialScreen() {
		// The number opens the dialer with a tel: URI rather than placing a call.
		activity.CallPhone("10086");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void copyTextPutsTheTextOnTheClipboard() {
		activity.CopyText("邀请码 42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openAuthSettingOpensThisAppsDetails() {
		activity.openAuthSetting(activity);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.fenterex.sense.pup6", settings.getDataString());
	}

	@Test
	public void openNetSettingOpensWirelessSettings() {
		activity.openNetSetting();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private ViewGroup player() {
		// The content root's first child is the player view, which holds the splash and carries
		// the system UI flags.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void systemChangesUi(int visibility) {
		// Setting the flags and then dispatching the change copies what the system does, so a
		// visibility listener on the player can react.
		player().setSystemUiVisibility(visibility);
		player().dispatchSystemUiVisibilityChanged(visibility);
	}

	// WeChat as the SDK checks it: the package com.tencent.mm signed with WeChat's certificate.
	private void installWeChat() throws Exception {
		// The SDK's private WX_APP_SIGNATURE constant is read by reflection, so the fake
		// com.tencent.mm package has exactly the signature the SDK compares.
		Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		certificate.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
		shadowOf(activity.getPackageManager()).installPackage(wechat);
	}

	private static NetworkInfo network(int type, String apn) {
		// This is a connected, available network of the given type with subtype 0. The APN is
		// stored as extra info, the only thing the mobile cases vary.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		shadowOf(info).setExtraInfo(apn);
		return info;
	}

	private int typeWith(NetworkInfo info) {
		// The active network set on the shadow ConnectivityManager is seen both by getNetworkType
		// and by the receiver on the next broadcast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		return activity.getNetworkType();
	}

	private void connectivityChanges() {
		// The broadcast is only queued; idling the main looper delivers it before the caller
		// checks for a toast.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastUnityMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Needs at least one Unity log entry, otherwise get(-1) throws.
		return logs.get(logs.size() - 1).msg;
	}
}
