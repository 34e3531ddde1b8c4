/*
 * Reformats text paragraph by paragraph: each piece between "\n" breaks is trimmed and wrapped in
 * the configurable sBeforeParagraph and sAfterParagraph strings.
 */
package cn.welroto.mazi.Utils;

public class TextUtil {
	//默认采取的文章段首字符（8个空格）
	public static String sBeforeParagraph = "        ";
	//默认采取的文章段尾字符（空）
	public static String sAfterParagraph = "";

	/**
	 * 按"\n"分段，去掉每段两头的空白后，在段首加上sBeforeParagraph，段尾加上sAfterParagraph和"\n"
	 * @param in 传入正文的内容
	 * @return 传出摒弃原来的段前段后字符空格，然后加上 sBeforeParagraph和sAfterParagraph的正文内容
	 */
	public static String fnFormatText(String in) {
		StringBuilder content = new StringBuilder();
		// split drops trailing empty pieces, so "a\n\n" yields one paragraph, while "a\n\nb" keeps
		// an empty one in the middle.
		String[] tmp = in.split("\n");
		for (int i = 0; i < tmp.length; i++) {
			content.append(sBeforeParagraph); //加上
			content.append(tmp[i].trim()); //去掉两头的空白字符，保留中间的
			content.append(sAfterParagraph); //加上
			content.append("\n");//加上
		}
		return content.toString();
	}
}
