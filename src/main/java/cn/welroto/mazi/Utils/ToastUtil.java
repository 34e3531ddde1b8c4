/*
 * Shows short toasts, or long toasts through the three-argument overload, which does not read its
 * boolean.
 */
package cn.welroto.mazi.Utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void fnToast(Context context, String showMsg) {
		Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
	}

	public static void fnToast(Context context, String showMsg, boolean n) {
		Toast.makeText(context, showMsg, Toast.LENGTH_LONG).show();
	}
}
