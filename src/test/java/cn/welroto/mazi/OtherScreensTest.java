/*
 * Smoke tests for the smaller screens: validation toasts on the password form, the fixed texts of
 * the about, community and release pages, the post editor's leave dialog and its link to the
 * release page, and both the manifest entry and the handling of the connectivity broadcast. Text
 * checks go through a helper that counts only views actually shown.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.welroto.mazi.Feedback.Act_About_Us;
import cn.welroto.mazi.Feedback.Act_Modify_Password;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Shequ.Act_Shequ_Edit;
import cn.welroto.mazi.Shequ.Act_Shequ_Release;
import cn.welroto.mazi.Yanshi.YanshiReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OtherScreensTest extends AppTestBase {

	@Test
	public void passwordFormToastsForAShortPasswordAndForAMismatch() {
		Act_Modify_Password activity = Robolectric.buildActivity(Act_Modify_Password.class).setup().get();
		type(activity, R.id.edit_info_new_pass, "abc");
		type(activity, R.id.edit_info_confirm_pass, "abc");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("请检查您的密码", latestToast());
		// Counting toasts, not just reading the latest one, shows each click produced exactly one
		// message.
		assertEquals(1, ShadowToast.shownToastCount());

		type(activity, R.id.edit_info_new_pass, "abcdef");
		type(activity, R.id.edit_info_confirm_pass, "abcdeg");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("Index: 密码不相同相同，请重新输入", latestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aboutUsCommunityAndReleasePagesShowTheirTexts() {
		Activity about = Robolectric.buildActivity(Act_About_Us.class).setup().get();
		assertTrue(shows(about, "关于我们"));

		Act_Yanshi_Home home = Robolectric.buildActivity(Act_Yanshi_Home.class).setup().get();
		home.findViewById(R.id.tShequ).performClick();
		latestToast();
		// The community fragment is looked up by its tag, so this check breaks if the tag used
		// when the fragment is added changes.
		assertTrue(home.getFragmentManager().findFragmentByTag("fragShequ").isVisible());
		assertTrue(shows(home, "社区正在建设中，敬请期待。"));

		Activity release = Robolectric.buildActivity(Act_Shequ_Release.class).setup().get();
		assertTrue(shows(release, "帖子发布功能正在建设中，敬请期待。"));
	}

	@Test
	public void postEditorAsksBeforeLeavingAndOpensTheReleasePage() {
		Act_Shequ_Edit activity = Robolectric.buildActivity(Act_Shequ_Edit.class).setup().get();
		type(activity, R.id.eContent, "内容");
		activity.findViewById(R.id.tTitleBarIconLeft).performClick();
		// Typed content makes the left icon open a dialog instead of finishing; the dialog's
		// commit button then finishes the screen.
		assertFalse(activity.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tActionCommit).performClick();
		assertTrue(activity.isFinishing());

		Act_Shequ_Edit other = Robolectric.buildActivity(Act_Shequ_Edit.class).setup().get();
		// This second editor stays empty, so after the release page opens, its left icon finishes
		// it directly with no dialog.
		other.findViewById(R.id.tTitleBarIconRight).performClick();
		assertEquals(Act_Shequ_Release.class.getName(), nextStarted(other).getComponent().getClassName());
		other.findViewById(R.id.tTitleBarIconLeft).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void connectivityReceiverIsRegisteredAndHandlesTheBroadcast() {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Resolving through the package manager checks the receiver declared in the manifest, not
		// one registered at runtime.
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
		boolean registered = false;
		for (ResolveInfo info : receivers) {
			// The |= keeps registered true once any receiver matches, whatever order the list
			// comes in.
			registered |= YanshiReceiver.class.getName().equals(info.activityInfo.name);
		}
		assertTrue(registered);

		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		latestToast();
		boolean handled = false;
		// The receiver's log line, read back from ShadowLog, is the proof that onReceive ran for
		// this action.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			handled |= item.msg.equals("YanshiReceiver.onReceive()-> Get Action: " + ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(handled);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Whether a shown TextView of the activity holds the text. */
	private static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the string, ignoring case. The
		// loop therefore also requires exact equality and that the view is shown, which rules out
		// views in hidden fragments.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
