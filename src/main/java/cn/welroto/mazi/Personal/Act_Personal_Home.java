/*
 * Shows the user's profile page, with nickname, age, sex and avatar taken from
 * UserBasicInfo.getBasicInfo(). Tapping the avatar starts two results in a row. First a content
 * picker returns an image Uri. That Uri goes to a crop activity, which returns a square bitmap in
 * its extras. The bitmap is then written to internal storage and shown. The left title icon closes
 * the page and the new-message icon opens Act_Edit_Info; because init runs again in onResume,
 * edits made there appear on return.
 */
package cn.welroto.mazi.Personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.welroto.mazi.Data.UserBasicInfo;
import cn.welroto.mazi.Feedback.Act_Edit_Info;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.View.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Act_Personal_Home extends AppCompatActivity implements View.OnClickListener
{
    private TextView tTitleBarTitle;
    private TextView tUserName;
    private TextView tUserAge;
    private TextView tUserSex;
    private CircleImageView iHeadPhoto;

    /**
     * Each request code tags a startActivityForResult call, so onActivityResult can tell the
     * picker result (0) from the crop result (2).
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_homepage_home);
        init();
    }

    /**
     * Looks up the views, binds the click listeners and fills the fields from UserBasicInfo. It
     * runs from onCreate and again from every onResume, so on first start it runs twice and
     * rebinds the same listeners each time.
     */
    private void init() {
        tUserName = (TextView) findViewById(R.id.tNickname);
        tUserAge = (TextView) findViewById(R.id.tDetailAge);
        tUserSex = (TextView) findViewById(R.id.tDetailSex);
        tTitleBarTitle = (TextView) findViewById(R.id.tTitleBarTitle);
        iHeadPhoto = (CircleImageView) findViewById(R.id.iHeadPhoto);
        iHeadPhoto.setOnClickListener(this);
        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        findViewById(R.id.tTitleBarIconNewMessage).setOnClickListener(this);
        UserBasicInfo userBasicInfo = UserBasicInfo.getBasicInfo();
        tTitleBarTitle.setText(userBasicInfo.getNick()+"的主页");
        tUserName.setText(userBasicInfo.getNick());
        File avatarFile=userBasicInfo.getAvatarFile();

        // When no avatar file exists, the image view keeps whatever the layout or an earlier call
        // put there.
        if (avatarFile.exists()){
            iHeadPhoto.setImageURI(Uri.fromFile(avatarFile));
        }

        String age = userBasicInfo.getAge();
        // Age and sex are both filled only when an age is stored; with a null age both views keep
        // their previous text.
        if (age != null){
            tUserAge.setText(age + "岁·");
            tUserSex.setText(getSex(userBasicInfo.getSex()));
        }
    }

    private void btnChooseHeadPhoto()
    {
        choosePhoto();
    }

    public void btnStartMazi(View v)
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.iHeadPhoto:
                btnChooseHeadPhoto();
                break;
            case R.id.tTitleBarIconLeft:
                finish();
                break;
            case R.id.tTitleBarIconNewMessage:
                Intent i = new Intent();
                i.setClass(this, Act_Edit_Info.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Re-running init here refreshes the page after returning from Act_Edit_Info or from the
     * picker and crop activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    /**
     * With CATEGORY_OPENABLE the picker offers only content that can be opened as a stream; the
     * Uri comes back in onActivityResult under IMAGE_REQUEST_CODE.
     */
    public void choosePhoto() {
        Intent photo_intent=new Intent(Intent.ACTION_GET_CONTENT);//开启图片选择画面，Type设定为image
        photo_intent.addCategory(Intent.CATEGORY_OPENABLE);
        photo_intent.setType("image/*");
        startActivityForResult(photo_intent, IMAGE_REQUEST_CODE);
    }

    private void resizeImage(Uri uri) {
        // The extras ask for a 1:1 crop scaled to 150 by 150. "return-data" set to true asks for
        // the bitmap itself in the "data" extra, which showResizeImage reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }

    /**
     * PNG is lossless, so the 100 quality value has no effect. If the file cannot be written, the
     * trace is printed and the bitmap is still shown. A result without a bitmap under "data"
     * leaves the avatar unchanged.
     */
    private void showResizeImage(Intent data){
        if (data != null){
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.getParcelable("data") != null){
                Bitmap bitmap = bundle.getParcelable("data");
                try {
                    FileOutputStream out = new FileOutputStream(
                            FileUtil.fnGetInternalFile("user/headphoto.png"));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                iHeadPhoto.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, so a cancelled picker or crop leaves the avatar as it was.
        if (resultCode ==RESULT_OK) {
            switch (requestCode){
                case IMAGE_REQUEST_CODE:
                    // The picked image's Uri is handed straight on to the crop step, whose result
                    // arrives later under RESIZE_REQUEST_CODE.
                    resizeImage(data.getData());
                    break;
                case RESIZE_REQUEST_CODE:
                    showResizeImage(data);
                    break;
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Maps SEX_BOY to the male string, SEX_GIRL to the female string and any other value to
     * info_secret.
     */
    public String getSex(int value) {
        return value == UserBasicInfo.SEX_BOY ? getResources().getString(R.string.info_male) : value == UserBasicInfo.SEX_GIRL ?
                getResources().getString(R.string.info_female) : getResources().getString(R.string.info_secret);
    }

}
