/*
 * Checks the launcher's routing. The first launch finishes into the guide and records isFirstIn as
 * false and a positive app_start_time in TempStore. A later launch, with those values stored, goes
 * straight to home.
 */
package cn.welroto.mazi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.welroto.mazi.Guide.Act_Guide;
import cn.welroto.mazi.Home.Act_Launcher;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Utils.TempStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {

	@Test
	public void firstRunOpensTheGuideAndLaterRunsOpenHome() throws Exception {
		Act_Launcher first = Robolectric.buildActivity(Act_Launcher.class).setup().get();
		// The launcher finishes by itself after setup, so the test waits for that before taking
		// the started intent.
		waitFor(first::isFinishing);
		assertEquals(Act_Guide.class.getName(), nextStarted(first).getComponent().getClassName());
		TempStore store = TempStore.getStore(RuntimeEnvironment.getApplication());
		assertFalse(store.getBoolean("isFirstIn", true));
		assertTrue(store.getLong("app_start_time", 0) > 0);

		Act_Launcher second = Robolectric.buildActivity(Act_Launcher.class).setup().get();
		waitFor(second::isFinishing);
		assertEquals(Act_Yanshi_Home.class.getName(), nextStarted(second).getComponent().getClassName());
	}
}
