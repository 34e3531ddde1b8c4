/*
 * Screen for changing the password, with fields for the old, new and confirmed password. The title
 * bar back icon closes it and the save button runs the local checks in updatePass. Replies arrive
 * through APICallback: onResponse shows a success toast whatever the method name, and onError does
 * nothing.
 */
package cn.welroto.mazi.Feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.RegexUtil;
import cn.welroto.mazi.Utils.ToastUtil;

public class Act_Modify_Password extends AppCompatActivity implements View.OnClickListener, APICallback {

    private EditText oldPass;
    private EditText newPass;
    private EditText confirmPass;

    private Button btnSave;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btnSave);
        oldPass = (EditText) findViewById(R.id.edit_info_old_pass);
        newPass = (EditText) findViewById(R.id.edit_info_new_pass);
        confirmPass = (EditText) findViewById(R.id.edit_info_confirm_pass);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tTitleBarIconLeft:
                finish();
                break;
            case R.id.btnSave:
                updatePass();
                break;
        }
    }

    private void updatePass(){
        // Each check shows its own toast and neither returns, so a new password that is badly
        // formed and also mismatched shows both messages in a row. The old password is not read
        // here.
        if (!RegexUtil.isPasswordOK(newPass.getText().toString())){
            ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_please_check_your_password));
        }
        // The comparison is exact and untrimmed, so a trailing space in one field makes the two
        // differ.
        if (!newPass.getText().toString().equals(confirmPass.getText().toString())){
            ToastUtil.fnToast(this,"Index: 密码不相同相同，请重新输入");
        }
    }

    @Override
    public void onResponse(String method, String result) {
        ToastUtil.fnToast(this,"密码修改成功");
    }

    @Override
    public void onError(String method, String errInfo) {

    }
}
