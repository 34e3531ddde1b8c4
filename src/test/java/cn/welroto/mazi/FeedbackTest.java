/*
 * Checks the feedback screen against a local server from ServerTestBase. A valid message reaches
 * the server as JSON with msg and email, while bad input or a lost network sends nothing. A
 * special content command unlocks the menu key. Each submit waits for the toast it causes.
 */
package cn.welroto.mazi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.welroto.mazi.Feedback.Act_Feedback_Home;
import cn.welroto.mazi.Test.Act_Test_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends ServerTestBase {

	@Test
	public void sentFeedbackReachesTheServerAndTheEmailIsKept() throws Exception {
		Act_Feedback_Home feedback = Robolectric.buildActivity(Act_Feedback_Home.class).setup().get();
		assertEquals("反馈提交成功，谢谢您的意见", submit(feedback, "很好用，希望加入云同步", "reader@example.com"));

		List<JSONObject> received = server.feedback();
		assertEquals(1, received.size());
		assertEquals("很好用，希望加入云同步", received.get(0).getString("msg"));
		assertEquals("reader@example.com", received.get(0).getString("email"));
		// Success clears the content, but the e-mail is kept and fills the field of a newly opened
		// screen.
		assertEquals("", text(feedback, R.id.inputContent));

		Act_Feedback_Home again = Robolectric.buildActivity(Act_Feedback_Home.class).setup().get();
		assertEquals("reader@example.com", text(again, R.id.inputEmail));
	}

	@Test
	public void emptyContentBadEmailOrNoNetworkSendsNothing() throws Exception {
		Act_Feedback_Home feedback = Robolectric.buildActivity(Act_Feedback_Home.class).setup().get();
		assertEquals("请输入反馈内容", submit(feedback, "  \n ", "reader@example.com"));
		assertEquals("请检查您的邮箱地址", submit(feedback, "很好用", "reader@example"));
		// With no active network, the send fails with a toast instead of reaching the server.
		shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("反馈提交失败，请稍后再试", submit(feedback, "很好用", "reader@example.com"));
		// The pause gives any request time to arrive before checking that none did. A failed send
		// also keeps the typed content.
		Thread.sleep(300);
		assertTrue(server.feedback().isEmpty());
		assertEquals("很好用", text(feedback, R.id.inputContent));
	}

	@Test
	public void testPageCommandThenMenuKeyOpensTheTestScreen() throws Exception {
		Act_Feedback_Home feedback = Robolectric.buildActivity(Act_Feedback_Home.class).setup().get();
		pressMenu(feedback);
		assertNull(nextStarted(feedback));

		// Without a space after the arrow, the command is not recognised and Menu still opens
		// nothing. With the space, Menu opens the test screen.
		submit(feedback, "$*#GoTo->test-page", "reader@example.com");
		pressMenu(feedback);
		assertNull(nextStarted(feedback));

		submit(feedback, "$*#GoTo-> test-page", "reader@example.com");
		pressMenu(feedback);
		assertEquals(Act_Test_Home.class.getName(), nextStarted(feedback).getComponent().getClassName());
	}

	/** Types content and e-mail, taps submit and returns the toast that follows. */
	private static String submit(Act_Feedback_Home feedback, String content, String email) throws Exception {
		// The count is taken first so the wait ends only on a toast caused by this tap, not an
		// earlier one.
		int shown = ShadowToast.shownToastCount();
		((EditText) feedback.findViewById(R.id.inputContent)).setText(content);
		((EditText) feedback.findViewById(R.id.inputEmail)).setText(email);
		feedback.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return latestToast();
	}

	private static void pressMenu(Act_Feedback_Home feedback) {
		// Both down and up are sent, as a real key press would send them.
		feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	private static String text(Act_Feedback_Home feedback, int id) {
		return ((EditText) feedback.findViewById(id)).getText().toString();
	}
}
