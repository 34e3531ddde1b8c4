/*
 * Keeps the user's name, email and phone number as one lazily loaded instance that Gson persists
 * in Yanshi/core-info.json. It follows the same pattern as the basic profile: one read on first
 * access, defaults on empty or malformed content, setters in memory only, and flush to write. This
 * class has no network call.
 */
package cn.welroto.mazi.Data;

import cn.welroto.mazi.Utils.FileUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 这个类主要是为了管理用户的核心信息的。
 *
 * 声明：这个类只提供数据存储功能。数据缺失的安全问题由其他地方处理。
 *
 */
public class UserCoreInfo {

    /**
     * Null until the first getCoreInfo call; later calls return the same object without rereading
     * the file.
     */
    private static UserCoreInfo coreInfo;


    public static UserCoreInfo getCoreInfo(){
        if (coreInfo != null){
            return coreInfo;
        }else{
            String content = FileUtil.fnReadFileWithoutException(
                    FileUtil.fnGetInternalFile("Yanshi/core-info.json"));
            if (!"".equals(content)){
                try{
                    // A JsonSyntaxException leaves coreInfo null, so the empty default instance
                    // below takes over.
                    coreInfo = new Gson().fromJson(content, UserCoreInfo.class);
                }catch (JsonSyntaxException exc){
                    exc.printStackTrace();
                }

            }

            if (coreInfo == null){
                coreInfo = new UserCoreInfo();
            }

            return coreInfo;
        }
    }


    public void flush(){
        // Every call overwrites the whole file with the current fields.
        FileUtil.fnWriteFileWithoutException(
                FileUtil.fnGetInternalFile("Yanshi/core-info.json"),
                new Gson().toJson(this));
    }

    /**
     * Private, so getCoreInfo is the only way in; Gson builds loaded instances through this
     * constructor.
     */
    private UserCoreInfo(){
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }


    // 默认所有资料都是空的
    private String name = "";
    /**
     * Every field starts as "" rather than null, so a fresh instance serializes all three keys.
     */
    private String email = "";
    private String phone_no = "";

}
