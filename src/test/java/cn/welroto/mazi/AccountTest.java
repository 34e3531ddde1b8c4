/*
 * Drives the settings screen's account buttons and its text-size list under Robolectric, with
 * users added to the base class's server field. Each test logs in through the real login screen
 * with logIn, opens Act_Setting_Home and clicks a button. It then checks the dialog by its type
 * and title, the toast, the server's stored password, Secure's login state or the next activity
 * started.
 */
package cn.welroto.mazi;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Home.Act_Home_Login;
import cn.welroto.mazi.Home.Act_Launcher;
import cn.welroto.mazi.Setting.Act_Setting_Home;
import cn.welroto.mazi.Surface.DialogConfirmation;
import cn.welroto.mazi.Surface.DialogListView;
import cn.welroto.mazi.Surface.DialogModifyPassword;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account buttons and the text-size list of the settings screen. */
public class AccountTest extends ServerTestBase {

	@Test
	public void logoutEndsTheSessionAndReturnsToTheLauncher() throws Exception {
		server.addUser("writer01", "secret1");
		assertEquals("登录成功", logIn("writer01", "secret1"));
		Act_Setting_Home settings = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
		settings.findViewById(R.id.btnSettingAccountLogout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogConfirmation);
		assertEquals("确定注销吗？", ((TextView) dialog.findViewById(R.id.tTitle)).getText().toString());

		dialog.findViewById(R.id.tActionCommit).performClick();
		// waitFor keeps the main looper running while the app's work goes on, so the toast and
		// login state checked next are the ones present once the screen is finishing.
		waitFor(settings::isFinishing);
		assertEquals("已注销", latestToast());
		assertFalse(Secure.getSecure().isLoggedIn());
		assertEquals(Act_Launcher.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		server.addUser("writer01", "secret1");
		assertEquals("登录成功", logIn("writer01", "secret1"));
		Act_Setting_Home settings = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
		settings.findViewById(R.id.btnSettingAccountAlterPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogModifyPassword);
		((EditText) dialog.findViewById(R.id.ePasswordEdittext)).setText("newpass1");
		((EditText) dialog.findViewById(R.id.eConfirmPasswordEdittext)).setText("newpass1");
		dialog.findViewById(R.id.tActionCommit).performClick();
		// The change is checked on the server side, polled until the new password is there or the
		// five-second limit ends.
		waitFor(() -> "newpass1".equals(server.passwordOf("writer01")));

		// Forgetting the login makes each following logIn a fresh attempt through the login
		// screen; the old password must now fail and the new one must succeed.
		Secure.getSecure().abandonInstance();
		assertEquals("登录失败", logIn("writer01", "secret1"));
		assertEquals("登录成功", logIn("writer01", "newpass1"));
	}

	@Test
	public void passwordDialogChecksFormatAndRepeat() throws Exception {
		server.addUser("writer01", "secret1");
		assertEquals("登录成功", logIn("writer01", "secret1"));
		Act_Setting_Home settings = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
		// "12345" has five characters. Both toasts are read straight after the commit click,
		// without waiting.
		assertEquals("请检查您的密码", changePassword(settings, "12345", "12345"));
		assertEquals("Index: 密码不相同相同，请重新输入", changePassword(settings, "newpass1", "newpass2"));
		// The pause gives any request that was sent time to reach the server, so the unchanged
		// password shows that neither rejected attempt was stored.
		Thread.sleep(300);
		assertEquals("secret1", server.passwordOf("writer01"));
	}

	@Test
	public void loggedOutAccountButtonsOfferTheLoginScreen() {
		// There is no logIn here, so Secure is logged out by the base class's reset and both
		// buttons must offer the login screen.
		for (int button : new int[]{R.id.btnSettingAccountLogout, R.id.btnSettingAccountAlterPassword}) {
			// A fresh activity is built for each button because committing finishes the previous
			// one.
			Act_Setting_Home settings = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
			settings.findViewById(button).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof DialogConfirmation);
			assertEquals("您还没有登录，现在登录吗？", ((TextView) dialog.findViewById(R.id.tTitle)).getText().toString());
			dialog.findViewById(R.id.tActionCommit).performClick();
			assertEquals(Act_Home_Login.class.getName(), nextStarted(settings).getComponent().getClassName());
			assertTrue(settings.isFinishing());
		}
	}

	@Test
	public void pickingASizeInTheListSavesIt() {
		Act_Setting_Home settings = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
		findByText(settings.getWindow().getDecorView(), "选择字体大小").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogListView);
		ListView list = dialog.findViewById(R.id.lvDialogList);
		// Clicks the fourth row (index 3); the assertions below expect textSize 18 in
		// booksSetting.json and progress 60 on the size SeekBar.
		shadowOf(list).performItemClick(3);

		// DialogListView dismisses itself after reporting the pick.
		assertFalse(dialog.isShowing());
		String saved = FileUtil.fnReadFileWithoutException(FileUtil.fnGetInternalFile("Yanshi/booksSetting.json"));
		assertTrue(saved, saved.contains("\"textSize\":18"));
		assertEquals(60, ((SeekBar) settings.findViewById(R.id.setting_item_seekbar_textsize)).getProgress());
	}

	/** Logs in through the login screen; returns its toast. */
	private static String logIn(String name, String password) throws Exception {
		Act_Home_Login login = Robolectric.buildActivity(Act_Home_Login.class).setup().get();
		// Counting the toasts before submitting makes waitFor wait for this attempt's toast rather
		// than one left by an earlier login.
		int shown = ShadowToast.shownToastCount();
		((EditText) login.findViewById(R.id.eAccount)).setText(name);
		((EditText) login.findViewById(R.id.ePassword)).setText(password);
		login.findViewById(R.id.tSubmit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return latestToast();
	}

	/** Opens the password dialog of the logged-in user, fills it, commits; returns the toast. */
	private static String changePassword(Act_Setting_Home settings, String password, String repeat) {
		settings.findViewById(R.id.btnSettingAccountAlterPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ePasswordEdittext)).setText(password);
		((EditText) dialog.findViewById(R.id.eConfirmPasswordEdittext)).setText(repeat);
		dialog.findViewById(R.id.tActionCommit).performClick();
		// Nothing is awaited before the toast is read, so only a message shown during the click
		// itself is seen.
		return latestToast();
	}
}
