/*
 * Splash screen that logs a custom onCreate event to StatService. A background thread then waits
 * BasicSetting.LAUNCHER_TIME, checks whether this is the first run, and opens either the guide or
 * the home screen before finishing.
 */
package cn.welroto.mazi.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.welroto.mazi.Guide.Act_Guide;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Setting.BasicSetting;
import cn.welroto.mazi.Utils.TempStore;
import cn.welroto.mazi.Utils.TimeUtil;

import com.tencent.stat.StatService;

public class Act_Launcher extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		StatService.trackCustomEvent(this, "onCreate", "");

		init();
	}

	private void init() {
		new Thread() {
			public void run() {
				try {
					// An interrupt during the wait skips the whole redirect and only prints the
					// trace, leaving this screen open.
					sleep(BasicSetting.LAUNCHER_TIME);
					// Left with Back meanwhile: no screen is opened and the first-run flag stays.
					if (isFinishing()) return;
					if (isFirstIn(Act_Launcher.this)) {
						startActivity(new Intent(Act_Launcher.this, Act_Guide.class));
					} else {
						startActivity(new Intent(Act_Launcher.this, Act_Yanshi_Home.class));
					}
					finish();
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads and consumes the first-run flag in one call. A missing key reads as true, so a fresh
	 * install gets true, the flag is written as false and the app start time is recorded; later
	 * calls then read false and go to home.
	 */
	private boolean isFirstIn(Context context) {
		final String KEY_IS_FIRST_IN = "isFirstIn";
		boolean isFirst;
		TempStore store = TempStore.getStore(this);
		isFirst = store.getBoolean(KEY_IS_FIRST_IN, true);
		if (isFirst) {
			store.setBoolean(KEY_IS_FIRST_IN, false);
			TimeUtil.setAppStartTime(context);
		}
		return isFirst;
	}
}
