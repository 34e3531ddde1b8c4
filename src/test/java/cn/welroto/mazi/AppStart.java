/*
 * Walks the app's first start under Robolectric. It starts ApiServer, points Secure at its url(),
 * launches Act_Launcher and then follows each activity started, pressing the guide's start button
 * and the login page's tJustLook. Every screen's class name and visible texts are printed.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Home.Act_Launcher;
import cn.welroto.mazi.R;
import cn.welroto.stub.ApiServer;

/**
 * The app's start, as the host does it: the API stand-in is started on this machine and the app
 * pointed at it, then the launcher activity is started as Android would, and each screen the app
 * opens is followed (first run: guide, then login; "just look", then home). Each screen's activity
 * and visible texts are printed. Run it with {@code mvn test -Dtest=AppStart}.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(0);
		Secure.getSecure().setApi_path(server.url());
		try {
			Activity launcher = show(Robolectric.buildActivity(Act_Launcher.class).setup().get());
			// follow reads the launcher's started intent, so the test first waits until the
			// launcher is finishing.
			waitFor(launcher::isFinishing);
			Activity guide = show(follow(launcher));
			guide.findViewById(R.id.btnGuideStart).performClick();
			Activity login = show(follow(guide));
			login.findViewById(R.id.tJustLook).performClick();
			show(follow(login));
		} finally {
			// Runs even when a step fails, so the server is always stopped.
			server.stop();
		}
	}

	/** Starts the activity the given one asked the host for. */
	private static Activity follow(Activity from) {
		Intent intent = nextStarted(from);
		try {
			// The started intent is passed on, so the new activity gets the same extras; a class
			// that cannot be loaded ends the test with an IllegalStateException.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		return activity;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false for a hidden view or one under a hidden parent, so hidden subtrees are
		// skipped whole and only visible texts are printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become spaces so that each screen prints on one line.
			texts.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
