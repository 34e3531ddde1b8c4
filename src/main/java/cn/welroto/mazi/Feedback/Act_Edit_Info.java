/*
 * Lets the user edit the profile held by UserBasicInfo. init loads the shared profile into the
 * form, the sex row is picked through a list dialog whose choice comes back in fnActionCommit, and
 * the save button checks the form, then writes every field back and flushes before closing. Sex is
 * kept as an int in the profile but shown as a label on screen, and getSex and getSexIndex convert
 * between the two.
 */
package cn.welroto.mazi.Feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welroto.mazi.Data.UserBasicInfo;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Surface.DialogListView;
import cn.welroto.mazi.Utils.ToastUtil;

public class Act_Edit_Info extends AppCompatActivity implements View.OnClickListener, DialogListView.OnActionResultListener {

    private UserBasicInfo userBasicInfo;
    private EditText etName;
    private EditText etIntroduce;
    private EditText etAge;
    private TextView tvSex;
    private Button btnSubmit;
    private String[] sexs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);
        init();
    }

    private void init(){
        userBasicInfo = UserBasicInfo.getBasicInfo();
        // The sex choices come from the dialog_sex array, and fnActionCommit reads indexes 0 to 2,
        // so the array must hold at least three entries.
        sexs = getResources().getStringArray(R.array.dialog_sex);

        View btnBack = findViewById(R.id.tTitleBarIconLeft);
        btnBack.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.edit_info_name);
        etIntroduce = (EditText) findViewById(R.id.edit_info_introduce);
        etAge = (EditText) findViewById(R.id.edit_info_age);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        btnSubmit = (Button) findViewById(R.id.btnSave);

        // Must follow the findViewById calls, since getInfo writes into these fields.
        getInfo();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经填写完整
                if (!checkInfo()){
                    ToastUtil.fnToast(Act_Edit_Info.this,"请把信息补全");
                } else {
                    // An incomplete form keeps the screen open with only a toast; a complete one
                    // is saved and the screen closes.
                    saveInfo();
                    finish();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tTitleBarIconLeft:
                finish();
                break;
        }
    }

    /**
     * Public, takes a View and is not attached in init. It opens the sex list with request code
     * R.id.btnSettingSex; a choice returns through fnActionCommit, and a cancel goes to
     * fnActionCancel, which does nothing.
     */
    public void btnSettingSex(View view){
        DialogListView.newDialog(this,R.id.btnSettingSex)
                .init(sexs)
                .setOnActionResultListener(this)
                .show();
    }

    private void saveInfo(){
        userBasicInfo.setNick(etName.getText().toString());
        userBasicInfo.setMoto(etIntroduce.getText().toString());
        // The shown label is mapped back to a number: the male and female labels give SEX_BOY and
        // SEX_GIRL, and any other text gives 3.
        userBasicInfo.setSex(getSexIndex(tvSex.getText().toString()));
        userBasicInfo.setAge(etAge.getText().toString());
        // flush comes after all four setters, so it sees the complete set of edited values.
        userBasicInfo.flush();
    }

    private void getInfo(){
        etName.setText(userBasicInfo.getNick());
        etIntroduce.setText(userBasicInfo.getMoto());
        tvSex.setText(getSex(userBasicInfo.getSex()));
        etAge.setText(userBasicInfo.getAge());
    }

    /**
     * Any value other than SEX_BOY or SEX_GIRL, including the 3 that getSexIndex produces, shows
     * the secret label.
     */
    public String getSex(int sex){
        return sex == UserBasicInfo.SEX_BOY ? getResources().getString(R.string.info_male)
                : (sex == UserBasicInfo.SEX_GIRL ? getResources().getString(R.string.info_female) : getResources().getString(R.string.info_secret));
    }

    public int getSexIndex(String sex){
        return sex.equals(getResources().getString(R.string.info_male)) ? UserBasicInfo.SEX_BOY
                : (sex.equals(getResources().getString(R.string.info_female)) ? UserBasicInfo.SEX_GIRL : 3);
    }

    /**
     * Only name and age are required and the introduction may be empty. Text is not trimmed, so a
     * field holding only spaces counts as filled.
     */
    private boolean checkInfo(){
        return !etName.getText().toString().equals("") && !etAge.getText().toString().equals("");
    }

    @Override
    public void fnActionCommit(int requestCode,int index) {
        // Indexes 0 and 1 show those entries, and every other index, negative ones included, shows
        // the third, so no index outside 0 to 2 reaches the array.
        if (index == 0){
            tvSex.setText(sexs[0]);
        }
        else if (index == 1){
            tvSex.setText(sexs[1]);
        }
        else {
            tvSex.setText(sexs[2]);
        }

    }

    @Override
    public void fnActionCancel(int requestCode) {

    }
}
