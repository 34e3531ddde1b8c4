/*
 * Tests the login screen against a local server that holds accounts, covering login, sign-up,
 * input checks and the browse-without-account path. Each submit waits for the new toast and
 * returns it, and login state is read from Secure.
 */
package cn.welroto.mazi;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Home.Act_Home_Login;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Utils.TempStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ServerTestBase {

	@Test
	public void signedUpUserLogsInAndWrongPasswordFails() throws Exception {
		server.addUser("writer01", "secret1");
		Act_Home_Login login = Robolectric.buildActivity(Act_Home_Login.class).setup().get();

		// A wrong password leaves the user logged out and starts nothing.
		assertEquals("登录失败", submit(login, "writer01", "secret2"));
		assertFalse(Secure.getSecure().isLoggedIn());
		assertNull(nextStarted(login));

		assertEquals("登录成功", submit(login, "writer01", "secret1"));
		assertTrue(Secure.getSecure().isLoggedIn());
		assertEquals(Act_Yanshi_Home.class.getName(), nextStarted(login).getComponent().getClassName());
		// Success opens home and finishes the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpRegistersANewUserName() throws Exception {
		server.addUser("taken01", "secret1");
		Act_Home_Login login = Robolectric.buildActivity(Act_Home_Login.class).setup().get();
		// This link switches the form to sign-up, as the submit label shows.
		login.findViewById(R.id.tChangeTarget).performClick();
		assertEquals("注册", ((TextView) login.findViewById(R.id.tSubmit)).getText().toString());

		// Signing up an existing name fails and leaves its stored password unchanged. A new name
		// is registered and logged in at once, hence the login toast.
		assertEquals("注册失败", submit(login, "taken01", "secret2"));
		assertEquals("secret1", server.passwordOf("taken01"));

		assertEquals("登录成功", submit(login, "newwriter", "passw0rd"));
		assertEquals("passw0rd", server.passwordOf("newwriter"));
		assertTrue(Secure.getSecure().isLoggedIn());
		assertEquals(Act_Yanshi_Home.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void accountAndPasswordAreCheckedAndAnEmailLogsIn() throws Exception {
		server.addUser("reader@example.com", "secret1");
		Act_Home_Login login = Robolectric.buildActivity(Act_Home_Login.class).setup().get();

		// Each bad account or password gets its own toast. The last call shows that surrounding
		// spaces are trimmed from both fields and that an e-mail works as the account.
		assertEquals("请检查您的账号", submit(login, "ab", "secret1"));
		assertEquals("请检查您的账号", submit(login, "1234567", "secret1"));
		assertEquals("请检查您的密码", submit(login, "writer01", "12345"));
		assertEquals("请检查您的密码", submit(login, "writer01", "abc def"));
		assertEquals("登录成功", submit(login, "  reader@example.com ", "secret1 "));
		assertTrue(Secure.getSecure().isLoggedIn());
	}

	@Test
	public void justLookSetsTheFlagAndOpensHome() {
		Act_Home_Login login = Robolectric.buildActivity(Act_Home_Login.class).setup().get();
		login.findViewById(R.id.tJustLook).performClick();

		// Just-look mode is remembered as isJustLook in the Yanshi store, then home opens and this
		// screen finishes.
		assertTrue(TempStore.getStore(RuntimeEnvironment.getApplication(), "Yanshi").getBoolean("isJustLook", false));
		assertEquals(Act_Yanshi_Home.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Types account and password, taps submit and returns the toast that follows. */
	private static String submit(Act_Home_Login login, String account, String password) throws Exception {
		// Counting first makes the wait end on this tap's toast rather than one already shown.
		int shown = ShadowToast.shownToastCount();
		((EditText) login.findViewById(R.id.eAccount)).setText(account);
		((EditText) login.findViewById(R.id.ePassword)).setText(password);
		login.findViewById(R.id.tSubmit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return latestToast();
	}
}
