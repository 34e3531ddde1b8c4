/*
 * Finds listed words in text by trying, at each position, every substring up to the longest word's
 * length against a HashSet. getInstance builds the one shared instance, whose constructor loads
 * the list. getSensitiveWord walks the text and asks checkSensitiveWord for the word length at
 * each start.
 */
package cn.welroto.mazi.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import cn.welroto.mazi.R;
import cn.welroto.mazi.Yanshi.YanshiApp;

/**
 * 敏感词检测.
 * The word list is res/raw/sensitive_words.txt, UTF-8, one word per line; it is read once, on the
 * first getInstance().
 */
public class SensitiveWordUtil {
    /**
     * 最小匹配：同一位置有多个敏感词时取最短的一个；其它值取最长的一个
     */
    public static final int minMatchType = 1;

    private static SensitiveWordUtil instance;

    private final Set<String> words = new HashSet<>();
    /**
     * Caps how long a tried substring can be; it stays 0 when the list is empty or could not be
     * read, and then nothing is ever found.
     */
    private int maxWordLength;

    private SensitiveWordUtil() {
        try {
            String text = FileUtil.fnGetString(YanshiApp.getContext().getResources()
                    .openRawResource(R.raw.sensitive_words), FileUtil.CHARSET_UTF_8);
            for (String line : text.split("\n")) {
                String word = line.trim();
                if (!word.isEmpty()) {
                    words.add(word);
                    maxWordLength = Math.max(maxWordLength, word.length());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            BugsUtil.fnLogBug("SensitiveWordUtil: read sensitive word list failed!");
        }
    }

    /**
     * synchronized so that two threads calling it first cannot both build an instance and read the
     * word list.
     */
    public static synchronized SensitiveWordUtil getInstance() {
        if (instance == null) {
            instance = new SensitiveWordUtil();
        }
        return instance;
    }

    /**
     * 获取文字中的敏感词
     *
     * @return 每个敏感词的起始位置 -> 结束位置(不含)
     */
    public HashMap<Integer, Integer> getSensitiveWord(String txt, int matchType) {
        HashMap<Integer, Integer> result = new HashMap<>();
        for (int i = 0; i < txt.length(); i++) {
            int length = checkSensitiveWord(txt, i, matchType);
            if (length > 0) {
                // Example: with the words "ab" and "abc", the text "xabcd" gives {1=4} for longest
                // matching and {1=3} for minMatchType.
                result.put(i, i + length);
                // Scanning goes on after the word, so found words never overlap.
                i += length - 1;
            }
        }
        return result;
    }

    /**
     * 返回从begin开始的敏感词长度，没有则为0
     */
    private int checkSensitiveWord(String txt, int begin, int matchType) {
        int found = 0;
        // Lengths grow from 1, so the first hit is the shortest; without the break the last hit,
        // the longest, is kept.
        for (int length = 1; length <= maxWordLength && begin + length <= txt.length(); length++) {
            if (words.contains(txt.substring(begin, begin + length))) {
                found = length;
                if (matchType == minMatchType) {
                    break;
                }
            }
        }
        return found;
    }
}
