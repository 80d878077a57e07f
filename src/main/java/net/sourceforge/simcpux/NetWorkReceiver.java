/*
 * On each broadcast it gets, shows a long toast when the active network is missing or not
 * connected.
 */
package net.sourceforge.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetWorkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no network is active at all; a non-null one may still be connecting.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// 没有网络时提示玩家
		if (networkInfo == null || !networkInfo.isConnected()) {
			Toast.makeText(context, "网络连接已断开", Toast.LENGTH_LONG).show();
		}
	}
}
