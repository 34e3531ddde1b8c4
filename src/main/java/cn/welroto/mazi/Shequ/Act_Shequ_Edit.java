/*
 * Post editor screen with two text fields, one for the title and one for the content. The back
 * icon either closes the screen at once or asks first through a DialogUtil prompt. The forward
 * icon opens the release screen. The activity listens both for clicks and for the prompt's result,
 * so confirming the prompt closes the editor and cancelling leaves it open with the text intact.
 */
package cn.welroto.mazi.Shequ;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.DialogUtil;
import cn.welroto.mazi.Utils.ToastUtil;

/**
 * Post editing screen. The left icon leaves, asking first when either field has text. The
 * right icon opens Act_Shequ_Release.
 */
public class Act_Shequ_Edit extends AppCompatActivity implements View.OnClickListener, DialogUtil.OnActionResultListener {
    private EditText eTitle;
    private EditText eContent;

    private DialogUtil dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequ_edit);

        init();
    }

    /**
     * Must run after setContentView, because the view lookups below read the inflated layout.
     */
    private void init() {
        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        findViewById(R.id.tTitleBarIconRight).setOnClickListener(this);

        eTitle = findViewById(R.id.eTitle);
        eContent = findViewById(R.id.eContent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnChoosePicture:
                ToastUtil.fnToast(Act_Shequ_Edit.this,"Choose Picture!");
                break;
            case R.id.tTitleBarIconLeft:
                btnIconLeft();
                break;
            case R.id.tTitleBarIconRight:
                // Starts the release screen on top without finishing this one, so coming back
                // returns to this editor with its fields still filled.
                startActivity(new Intent(Act_Shequ_Edit.this, Act_Shequ_Release.class));
        }

    }

    private void btnIconLeft(){
        String sTitle = eTitle.getText().toString();
        String sContent = eContent.getText().toString();

        // Leaves without asking only if both fields are empty. The discard prompt appears when
        // the title or the content holds text.
        if ("".equals(sTitle) && "".equals(sContent)){
            finish();
        } else {
            // A new dialog is built on each press, and the field keeps only the latest one.
            dialog = DialogUtil.fnInitDialog(this, "是否放弃对帖子的修改？", "是否放弃对帖子的修改？");
            dialog.setOnActionResultListener(this);
            dialog.show();
        }
    }

    /**
     * Called when the user confirms the discard prompt; closes the screen without saving anything.
     */
    @Override
    public void fnActionCommit() {
        finish();
    }

    /**
     * Nothing to do here: the editor stays open with its text.
     */
    @Override
    public void fnActionCancel() {

    }
}
