/*
 * Collects feedback text and a reply email and checks both. It remembers the email in
 * InstantStoreUtil for the next visit and sends the feedback through APIAsyncCaller, whose result
 * returns to onResponse or onError keyed by method name. Content that begins with a command prefix
 * also stores an Intent to a test screen, and pressing the menu key within the interval after
 * submitting starts it.
 */
package cn.welroto.mazi.Feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Test.Act_Test_Home;
import cn.welroto.mazi.Utils.InstantStoreUtil;
import cn.welroto.mazi.Utils.RegexUtil;
import cn.welroto.mazi.Utils.ToastUtil;

public class Act_Feedback_Home extends AppCompatActivity implements View.OnClickListener, APICallback {
	private EditText mInputContent;
	private EditText mInputEmail;

	// GoTo mechanism
	private static final String COMMAND_START_ACTIVITY = "$*#GoTo->";
	private static final String ACTIVITY_DEVICE_INFO = "device-info";
	private static final String ACTIVITY_TEST = "test-page";
	private static final String ACTIVITY_STATISTICS_ANALYSIS = "statistics-analysis";
	/**
	 * Set by btnSubmit and read by onKeyUp, and nothing here clears it, so once a command has set
	 * it, it stays set. mIntentCreatedTime is reset by every command.
	 */
	private Intent mDesiredIntent;
	private long mIntentCreatedTime;
	/**
	 * Window in milliseconds (15000) during which the menu key opens the stored screen.
	 */
	private long mIntervalTime = 15 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_home);
		init();
	}

	private void init() {
		// Pan the window so the focused input stays visible above the soft input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		mInputContent = (EditText) findViewById(R.id.inputContent);
		mInputEmail = (EditText) findViewById(R.id.inputEmail);

		// Prefills the email that btnSubmit saved under this same key, so the two lines must use
		// one key.
		mInputEmail.setText(InstantStoreUtil.getStore().getString("2131165402"));
	}

	private void btnBack() {
		finish();
	}

	private void btnSubmit() {
		String email = mInputEmail.getText().toString();
		String content = mInputContent.getText().toString();
		// Content is trimmed only for the emptiness check; the untrimmed text is what gets sent.
		if ("".equals(content.trim())) {
			ToastUtil.fnToast(this, getString(R.string.toast_feedback_check_your_input));
		} else if (!RegexUtil.isEmailOK(email)) {
			ToastUtil.fnToast(this, getString(R.string.toast_feedback_check_your_email));
		} else {
			// GoTo mechanism
			if (content.startsWith(COMMAND_START_ACTIVITY)) {
				mIntentCreatedTime = System.currentTimeMillis();
				// The screen name starts one character after the prefix, so exactly one separator
				// follows the prefix before a name such as test-page. All three names open
				// Act_Test_Home. An unknown name leaves the Intent as it was, though the time is
				// still reset.
				String desiredActivity = content.substring(COMMAND_START_ACTIVITY.length() + 1);
				switch (desiredActivity) {
					case ACTIVITY_DEVICE_INFO:
						mDesiredIntent = new Intent(this, Act_Test_Home.class);
						break;
					case ACTIVITY_TEST:
						mDesiredIntent = new Intent(this, Act_Test_Home.class);
						break;
					case ACTIVITY_STATISTICS_ANALYSIS:
						mDesiredIntent = new Intent(this, Act_Test_Home.class);
						break;
				}
			}
			// Command text is still sent as ordinary feedback. The email is saved before the
			// request, so it is kept even if sending fails.
			InstantStoreUtil.getStore().putString("2131165402", email);
			APIAsyncCaller.feedback(this, email, content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				btnSubmit();
				break;
			case R.id.tTitleBarIconLeft:
				btnBack();
				break;
			default:
				toast("Fatal Error: some click event leak!");
				break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// Opens only while now minus 15000 ms is before the creation time. Submitted at
				// 100000 ms, a press at 110000 gives 95000 < 100000 and opens; a press at 120000
				// gives 105000 and falls through to default handling.
				if (mDesiredIntent != null && System.currentTimeMillis() - mIntervalTime < mIntentCreatedTime) {
					startActivity(mDesiredIntent);
					return true;
				}
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private String toast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		return toast;
	}

	private String log(String msg) {
		Log.v(getClass().getName() + " -->> ", msg + "");
		return msg;
	}

	@Override
	public void onResponse(String method, String result) {
		switch (method) {
			case "feedback":
				// Only success clears the content; the email field keeps its text for another
				// submission.
				mInputContent.setText("");
				ToastUtil.fnToast(this, getString(R.string.toast_feedback_submit_feedback_succeeded));
				break;
		}
	}

	@Override
	public void onError(String method, String errInfo) {
		switch (method) {
			case "feedback":
				ToastUtil.fnToast(this, getString(R.string.toast_feedback_submit_feedback_failed));
				break;
		}
	}
}
