/*
 * Runs the test screen's login button against the local API server. When the account exists, the
 * button logs in and shows a toast; when it does not, no toast appears and the app stays logged
 * out.
 */
package cn.welroto.mazi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Test.Act_Test_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TestScreenTest extends ServerTestBase {

	@Test
	public void buttonLogsTheDemoAccountIn() throws Exception {
		// The server starts empty for each test, so only this test has the account.
		server.addUser("demo_user", "YOUR_PASSWORD");
		Act_Test_Home test = Robolectric.buildActivity(Act_Test_Home.class).setup().get();
		test.findViewById(R.id.bBtn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Logged In", latestToast());
		assertTrue(Secure.getSecure().isLoggedIn());
	}

	@Test
	public void refusedLoginShowsNoToast() throws Exception {
		Act_Test_Home test = Robolectric.buildActivity(Act_Test_Home.class).setup().get();
		test.findViewById(R.id.bBtn).performClick();
		// A refused login gives no event to wait for, so the main looper is idled for about half a
		// second (25 rounds of 20 ms) to let any late toast show.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(Secure.getSecure().isLoggedIn());
	}
}
