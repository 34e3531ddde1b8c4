/*
 * Keeps the user's profile (nick, motto, birthday, sex, qq and website lists, age) as one lazily
 * loaded instance that Gson persists in Yanshi/basic-info.json. getBasicInfo reads the file once
 * and falls back to defaults when the content is empty or malformed. Setters change memory only:
 * flush writes the file, and sync sends the same JSON to APIAsyncCaller.upd_info. toString and
 * toJSONObject produce that same Gson serialization.
 */
package cn.welroto.mazi.Data;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.Utils.FileUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类主要是为了管理用户的基本信息的。
 *
 * 声明：这个类只提供数据存储功能。数据缺失的安全问题由其他地方处理。
 *
 */
public class UserBasicInfo {

    /**
     * Values stored in the sex field; SEX_DEFAULT marks an unset sex.
     */
    public static final int SEX_BOY = 1;
    public static final int SEX_GIRL = 2;
    public static final int SEX_DEFAULT = 0;


    private static UserBasicInfo basicInfo; // 用于单例模式


    public static UserBasicInfo getBasicInfo(){
        if (basicInfo != null){
            return basicInfo;
        }else{
            String content = FileUtil.fnReadFileWithoutException(
                    FileUtil.fnGetInternalFile("Yanshi/basic-info.json"));
            if (!"".equals(content)){
                try{
                    // Malformed JSON is caught, which leaves basicInfo null so the default
                    // instance below is used.
                    basicInfo = new Gson().fromJson(content, UserBasicInfo.class);
                }catch (JsonSyntaxException exc){
                    exc.printStackTrace();
                }

            }

            if (basicInfo == null){
                basicInfo = new UserBasicInfo();
            }

            return basicInfo;
        }
    }

    /**
     * Null by default, and Gson leaves null fields out by default, so the JSON has no age key
     * until setAge is called.
     */
    private String age;

    public void flush(){
        FileUtil.fnWriteFileWithoutException(
                FileUtil.fnGetInternalFile("Yanshi/basic-info.json"),
                new Gson().toJson(this));
    }

    // 这个函数会去触发一个网络请求，把本地的基本信息上传
    public void sync(final APICallback callback){
        try {
            // The object goes through Gson text and then into org.json, so the upload uses the
            // same field names as the file; on JSONException no request is sent and the callback
            // is not called.
            JSONObject json = new JSONObject(new Gson().toJson(this));

            APIAsyncCaller.upd_info(callback, json);

        }catch (JSONException exception){
            exception.printStackTrace();
        }

    }

    /**
     * Private, so getBasicInfo is the only way in; Gson still creates instances reflectively
     * through it, so the field initializers fill keys missing from the file.
     */
    private UserBasicInfo(){
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMoto() {
        return moto;
    }

    public void setMoto(String moto) {
        this.moto = moto;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String[] getQq() {
        return qq;
    }

    public void setQq(String[] qq) {
        this.qq = qq;
    }

    public String[] getWebsite() {
        return website;
    }

    public void setWebsite(String[] website) {
        this.website = website;
    }

    private String nick = "言士创作" ;
    private String moto = "";
    private String birthday = "";
    /**
     * New instances start at SEX_BOY, so SEX_DEFAULT appears only when set explicitly or loaded
     * from a file.
     */
    private int sex = SEX_BOY; // 1 男 2 女 if 0 that means user haven't set the info
    /**
     * Each list defaults to one empty string rather than an empty array.
     */
    private String[] qq = {""};
    private String[] website = {""};

    public JSONObject toJSONObject() throws JSONException {
        // Parses the toString output, so it throws JSONException only if that Gson text is not
        // valid for org.json.
        return new JSONObject(toString());
    }

    @Override
    public String toString() {
        // new a json to string
        return new Gson().toJson(this);
    }


    public File getAvatarFile() {
        // The path is fixed and does not depend on any field of this object.
        return FileUtil.fnGetInternalFile("user/headphoto.png");
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
