/*
 * Checks account, e-mail, phone and password strings against fixed anchored patterns; matches()
 * tests the whole string, so any extra leading or trailing character fails.
 */
package cn.welroto.mazi.Utils;

import java.util.regex.Pattern;

/**
 * 账号、邮箱、手机号、密码的格式检查.
 * A user name starts with a letter, so it never matches an e-mail or a phone number, and
 * Act_Home_Login can tell the three apart.
 */
public class RegexUtil {
    //用户名：字母开头，字母、数字或下划线，6-16位
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,15}$");
    //邮箱
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    //手机号：1开头的11位数字
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[0-9]{10}$");
    //密码：6-16位，不含空白字符
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    public static boolean isUserNameOK(String userName) {
        // Example: "a12345" passes with six characters, while "1abcde" fails because it starts
        // with a digit.
        return USER_NAME.matcher(userName).matches();
    }

    public static boolean isEmailOK(String email) {
        return EMAIL.matcher(email).matches();
    }

    public static boolean isPhoneNumberOK(String phoneNumber) {
        return PHONE_NUMBER.matcher(phoneNumber).matches();
    }

    public static boolean isPasswordOK(String password) {
        // Any non-whitespace character counts, so "abc!@#" passes but "abc 123" fails on the
        // space.
        return PASSWORD.matcher(password).matches();
    }
}
