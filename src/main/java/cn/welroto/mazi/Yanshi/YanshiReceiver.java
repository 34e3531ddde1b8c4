/*
 * Broadcast receiver that logs each received intent and its action through LogUtil.console. The
 * connectivity case and the default case both do nothing beyond that logging.
 */
package cn.welroto.mazi.Yanshi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.welroto.mazi.Utils.LogUtil;

public class YanshiReceiver extends BroadcastReceiver {
	public YanshiReceiver() {
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		LogUtil.console("YanshiReceiver.onReceive()-> Get Intent: " + intent);
		switch (action) {
			case ConnectivityManager.CONNECTIVITY_ACTION:
				break;
			default:
				break;
		}
		LogUtil.console("YanshiReceiver.onReceive()-> Get Action: " + action);
	}
}
