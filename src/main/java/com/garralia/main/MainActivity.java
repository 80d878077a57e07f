/*
 * Extends the Unity player activity with Android services the game calls by name: a splash image
 * over the Unity view, system bar control, WeChat login, network type and free storage queries,
 * dialing, clipboard copy and settings screens. onCreate shows the splash, registers a
 * connectivity receiver that onDestroy unregisters, and installs a listener that puts the system
 * UI back. initWeChat must run before isWXAppInstalled or loginByWeChat, because both use the api
 * field it creates; login results arrive through WXEntryActivity. The isShowSystemUi flag is
 * shared by showSystemUi, closeSystemUi and the visibility listener.
 */
package com.garralia.main;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.garralia.utils.SettingsScreen;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import net.sourceforge.simcpux.Constants;
import net.sourceforge.simcpux.NetWorkReceiver;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Set in onCreate. initWeChat and openNetSetting use it as their context.
	 */
	public Context mContext;
	public boolean isforceUpdate = false;
	private IWXAPI api;
	private boolean isShowSystemUi = true; 
	/**
	 * Created once in AddSplashView. Show and hide add and remove this same instance.
	 */
	ImageView v_splash;
	private NetWorkReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;

		AddSplashView ();
		registerNetWorkReceiver ();
		addUiVisibilityChangeListener ();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void AddSplashView ()
	{
		v_splash = new ImageView (this);
		// The drawable is looked up by name at run time. If no match is found, getIdentifier
		// returns 0, and setBackgroundResource(0) leaves the view with no background.
		int resource_id = this.getResources ().getIdentifier ("splash_bg", "drawable", this.getPackageName ());
		v_splash.setBackgroundResource (resource_id);
		ShowSplashView ();
	}

	public void ShowSplashView ()
	{
		// The change is posted to the main looper so callers on other threads, such as Unity's,
		// still change views on the UI thread.
		new Handler (Looper.getMainLooper ()).post(new Runnable() { 
			
			@Override
			public void run() {
				mUnityPlayer.addView (v_splash);
			}
		});
 	}

	public void HideSplashView ()
	{
		new Handler (Looper.getMainLooper ()).post(new Runnable() { 
			
			@Override
			public void run() {
				mUnityPlayer.removeView (v_splash);
			}
		});
	}

	public Window getWebDialogWindow ( String url)
	{
		return getWindow ();
	}

    private static int getLowProfileFlag() {
        // On API 19 and later the bit cleared is LAYOUT_HIDE_NAVIGATION (0x200); older versions
        // use LOW_PROFILE instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    public void showSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	isShowSystemUi = true;
        	// Only that one bit is cleared. For example, a visibility of 0x204 becomes 0x4, so the
        	// FULLSCREEN bit set by closeSystemUi stays set.
        	mUnityPlayer.setSystemUiVisibility(mUnityPlayer.getSystemUiVisibility() & ~getLowProfileFlag());
        }
    }
    
    public void closeSystemUi(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		// The flag is cleared first so the visibility listener does not undo the hiding.
    		isShowSystemUi = false;
    		
    		// This replaces the whole visibility value with FULLSCREEN alone and drops any other
    		// flags.
    		mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    	}
    }
    
    private void addUiVisibilityChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mUnityPlayer.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
			        @Override
			        public void onSystemUiVisibilityChange(int visibility) {
			        	// While the flag is true, every system visibility change re-applies
			        	// showSystemUi.
			        	if (isShowSystemUi)
			        		showSystemUi();
			        }
				});
        }
    }

	public void initWeChat (String app_id)
	{
		// The stored id is the one WXEntryActivity later uses for its own IWXAPI.
		api = WXAPIFactory.createWXAPI(mContext, null);
		Constants.APP_ID = app_id;
		api.registerApp(Constants.APP_ID);
	}

	/**
	 * 获取当前网络连接状态-
	 * @return 0:未联网/未知网络   1:cmnet   2:wifi   3:cmwap
	 */
	@SuppressLint("NewApi")
	public int getNetworkType() {
		// 0 also covers mobile networks without extra info and network types other than mobile and
		// wifi.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo == null || extraInfo.isEmpty()) {
				netType = 0;
			} else {
				// The comparison ignores case, so "CMNET" gives 1, while any other non-empty
				// mobile extra info gives 3.
				if (extraInfo.toLowerCase().equals("cmnet") ) {
					netType = 1;
				} else {
					netType = 3;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 2;
		}
		return netType;
	}

	private void registerNetWorkReceiver() {
			Log.i("Phone Link", "register receiver android.net.conn.CONNECTIVITY_CHANGE");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Priority only orders ordered broadcasts; the receiver is registered against this
			// activity's context and unregistered in onDestroy.
			filter.setPriority(1000);
			// The instance is kept in a field so onDestroy can unregister the same receiver.
			receiver = new NetWorkReceiver();
			this.registerReceiver(receiver, filter);
	}

	public boolean hasEnoughMemory(String filepath, long filelength)
	{
		long systemSize;
		Log.e ("app_debug", "filelength ======= " + filelength);
		// Only these two path prefixes count as the SD card. Any other path is measured against
		// /data. For example, "/sdcard/a.zip" uses the SD card size.
		if (filepath.startsWith("/sdcard") || filepath.startsWith("/mnt/sdcard")){
			Log.e ("app_debug", "sd!!!!!!!!!!!!!");
			systemSize = getSDAvailableSize ();
		}
		else {
			Log.e ("app_debug", "exSD!!!!!!!!!!!!!");
			systemSize = getSystemAvailableSize ();
		}
		// The comparison is strict, so free space exactly equal to filelength returns false. With
		// no SD card mounted the size is 0, so any non-negative length fails.
		return systemSize > filelength;

	}

	public long getSDAvailableSize ()
	{
		boolean isSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCard) {
			return getAvailableSize (Environment.getExternalStorageDirectory().toString());
		} else {
			return 0;
		}
	}

	private long getAvailableSize (String path) {
		StatFs statFs = new StatFs(path);
		statFs.restat(path);
		// The cast to long comes before the multiply. For example, 3,000,000 blocks × 4096 is
		// 12,288,000,000, which would overflow int.
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	public long getSystemAvailableSize ()
	{
		return getAvailableSize ("/data");
	}

	public void isWXAppInstalled ()
	{
		// The result goes back on the same receiveWXCode channel that carries login codes.
		if (!api.isWXAppInstalled())
			UnityPlayer.UnitySendMessage ("UserInfoController", "receiveWXCode", "NOT_INSTALL");
		else
			UnityPlayer.UnitySendMessage ("UserInfoController", "receiveWXCode", "INSTALL");
	}

	public void setWeChatAppid (String wxid)
	{
		// Only the stored id changes. The existing api is not re-registered.
		Constants.APP_ID = wxid;
	}

	public void loginByWeChat ()
	{
		Log.e ("app_debug", "loginByWeChat");

		// The result arrives later in WXEntryActivity.onResp, not here.
		SendAuth.Req req = new SendAuth.Req();
		// 授权读取用户信息
		req.scope = "snsapi_userinfo";
		// 自定义信息
		req.state = "wx_login";
		// 向微信发送请求
		api.sendReq(req);
	}

	public void CallPhone (String number)
	{
		//纯拨号页面
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public void CopyText (String text)
	{
		ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("Label", text));
		Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
	}
	public void openAuthSetting (Context context)
	{
		// This uses the context passed in, while openNetSetting uses mContext.
		SettingsScreen.showAuthScreen(context);
	}
	public void openNetSetting (){
		SettingsScreen.showWirelessScreen(mContext);
	}
}
