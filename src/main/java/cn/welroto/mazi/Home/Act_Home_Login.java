/*
 * One screen serves both login and sign-up. target holds the mode; tChangeTarget flips it and
 * rewrites the submit text, the hint and which helper views show, and btnSubmit reads it to choose
 * the API call. The account is sorted into user name, email or phone by RegexUtil before the
 * password is checked. Results return through APICallback by method name, and success in either
 * mode opens Act_Yanshi_Home and closes this screen; a guest path skips login by setting a flag in
 * TempStore.
 */
package cn.welroto.mazi.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.RegexUtil;
import cn.welroto.mazi.Utils.TempStore;
import cn.welroto.mazi.Utils.ToastUtil;

public class Act_Home_Login extends AppCompatActivity implements View.OnClickListener, APICallback {

    private final int TARGET_LOGIN = 1;
    private final int TARGET_SIGNUP = 2;

    /**
     * Starts in login mode, matching the visibility set in init: forget-password shown, license
     * row hidden.
     */
    private int target = TARGET_LOGIN;
    int activeColor;
    int passiveColor;

    private EditText eAccount;
    private EditText ePassword;
    private TextView tSubmit;
    private TextView tChangeTarget;
    private TextView tJustLook;
    private View tForgetPassword;
    private View layoutAgreeLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_home);
        activeColor = ContextCompat.getColor(this, R.color.yanshi_default_text_active_color);
        passiveColor = ContextCompat.getColor(this, R.color.yanshi_default_text_passive_color);
        init();
    }

    private void init() {
        tChangeTarget = (TextView) findViewById(R.id.tChangeTarget);
        eAccount = (EditText) findViewById(R.id.eAccount);
        ePassword = (EditText) findViewById(R.id.ePassword);
        tSubmit = (TextView) findViewById(R.id.tSubmit);
        tJustLook = (TextView) findViewById(R.id.tJustLook);
        layoutAgreeLicense = findViewById(R.id.layoutAgreeLicense);
        tForgetPassword = findViewById(R.id.tForgetPassword);


        // These two calls set up the login-mode layout and must agree with the initial value of
        // target; the sign-up branch in onClick reverses both.
        fnSetForgetPasswordVisible(true);
        fnSetAgreeLicenseVisible(false);

        eAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accounts of five characters or fewer always hide the verify view. Longer ones
                // show it only when isUserNameOK rejects them, so six characters that fail the
                // check show it and a valid six-character name hides it.
                String tempAccount = s.toString();
                if (tempAccount.length() > 5) {
                    if (RegexUtil.isUserNameOK(tempAccount)) {
                        fnSetVerifyViewVisible(false);
                    } else {
                        fnSetVerifyViewVisible(true);
                    }
                } else {
                    fnSetVerifyViewVisible(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tSubmit.setOnClickListener(this);
        tChangeTarget.setOnClickListener(this);
        tJustLook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tSubmit:
                btnSubmit();
                break;

            case R.id.tChangeTarget:
                // Each branch sets the whole state of the mode it enters, so repeated taps simply
                // alternate between the two layouts.
                if (target == TARGET_LOGIN) {
                    target = TARGET_SIGNUP;
                    tSubmit.setText("注册");
                    eAccount.setHint("用户名只能是字母、数字或下划线");
                    fnSetVerifyViewVisible(true);
                    fnSetForgetPasswordVisible(false);
                    fnSetAgreeLicenseVisible(true);
                    tChangeTarget.setText("现在登录");
                } else {
                    target = TARGET_LOGIN;
                    tSubmit.setText("登录");
                    eAccount.setHint("用户名");
                    fnSetVerifyViewVisible(false);
                    fnSetForgetPasswordVisible(true);
                    fnSetAgreeLicenseVisible(false);
                    tChangeTarget.setText("注册账号");
                }
                break;
            case R.id.tJustLook:
                // The guest flag is written to the "Yanshi" store before leaving. This screen
                // finishes so that Back from home does not return to login.
                TempStore.getStore(this, "Yanshi").setBoolean("isJustLook", true);
                startActivity(new Intent(this, Act_Yanshi_Home.class));
                finish();
                break;
        }
    }

    private void fnSetAgreeLicenseVisible(boolean isVisible) {
        if (isVisible) {
            layoutAgreeLicense.setVisibility(View.VISIBLE);
        } else {
            layoutAgreeLicense.setVisibility(View.GONE);
        }
    }

    private void fnSetForgetPasswordVisible(boolean isVisible) {
        if (isVisible) {
            tForgetPassword.setVisibility(View.VISIBLE);
        } else {
            tForgetPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Zero means no countdown is running. btnGetVerifyCode sets it to defaultCountDownTime (20)
     * and a background thread decrements it about once a second, so a repeat request is refused
     * for roughly 20 seconds.
     */
    private int countDownTime = 0;
    private int defaultCountDownTime = 20;

    private void btnGetVerifyCode() {
        if (countDownTime == 0) {
            countDownTime = defaultCountDownTime;
            new Thread() {
                public void run() {
                    while (countDownTime != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        countDownTime--;

                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }.start();
        } else {
            ToastUtil.fnToast(this, "Could not get verifying code yet!");
        }
    }

    private void btnSubmit(boolean isSuccessful) {
        startActivity(new Intent(this, Act_Yanshi_Home.class));
    }

    /**
     * Order matters: an account that passes isUserNameOK is taken as a user name even if a later
     * check would also accept it. Email is tried next, then phone, and anything else stops with a
     * toast before the password is looked at.
     */
    private void btnSubmit() {
        String account = eAccount.getText().toString().trim();
        // Both inputs are trimmed, so surrounding spaces never reach the checks or the request.
        String password = ePassword.getText().toString().trim();
        String userName = null;
        String email = null;

        if (RegexUtil.isUserNameOK(account)) {
            userName = account;
        } else if (RegexUtil.isEmailOK(account)) {
            email = account;
        } else if (RegexUtil.isPhoneNumberOK(account)) {
            // Phone numbers are accepted as the account as they are.
        } else {
            ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_please_check_your_account));
            return;
        }

        if (!RegexUtil.isPasswordOK(password)) {
            ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_please_check_your_password));
        } else if (target == TARGET_LOGIN) {
            APIAsyncCaller.login(this, account, password);
        } else if (target == TARGET_SIGNUP && userName != null) {
            APIAsyncCaller.regViaUserName(this, userName, password);
        } else {
            // Signing up takes a user name.
            ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_please_check_your_account));
        }
    }

    private void fnSetVerifyViewVisible(boolean isVisible) {
    }

    @Override
    public void onResponse(String method, String result) {
        switch (method) {
            // Login and registration success share the login-succeeded toast; both open the home
            // screen and finish.
            case "login":
                ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_login_succeeded));
                startActivity(new Intent(this, Act_Yanshi_Home.class));
                finish();
                break;
            case "reg":
                ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_login_succeeded));
                startActivity(new Intent(this, Act_Yanshi_Home.class));
                finish();
                break;
        }
    }

    @Override
    public void onError(String method, String errInfo) {
        switch (method) {
            // Failures only toast and leave the form filled for another try; other method names
            // are ignored.
            case "login":
                ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_login_failed));
                break;
            case "reg":
                ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_reg_failed));
                break;
        }
    }
}
