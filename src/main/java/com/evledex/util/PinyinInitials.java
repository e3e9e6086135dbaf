/*
 * Reduces a string to one uppercase index letter, or "#". The first character after any leading
 * no-break spaces picks the route. A few fixed code points map straight to letters. Single-byte
 * GBK characters count only if they are ASCII letters. Multi-byte ones go through toPinyin, and
 * the first character of its result is returned.
 */
package com.evledex.util;

import java.io.UnsupportedEncodingException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * <p>根据一个汉子字符串来获取它的拼音首字母</p>
 */
public abstract class PinyinInitials {

    /**
     * 抽取出字符串拼音的首字母，如果首字符是字母则返回其大写，如果
     * 是数字、空格或乱码等不可处理的则返回“#”
     * （汉字获取拼音主要使用了pinyin4j这个开源项目）
     */
    public static String firstLetter(String cnStr) {
        if (null == cnStr || cnStr.length() == 0) {
            return "#";
        }
        char[] chars = cnStr.toCharArray();
        int len = chars.length;
        char firstWord = chars[0];
        // 跳过开头的不间断空格\xA0
        int i = 0;
        // The loop stops at the last character, so a string made only of no-break spaces keeps
        // that character as firstWord and takes the pinyin route.
        while (firstWord == (char) 160 && i < len - 1) {
            firstWord = chars[++i];
        }
        // 这几个字直接指定首字母
        if (firstWord == 27204) {
            return "G";
        } else if (firstWord == 40132) {
            return "E";
        } else if (firstWord == 38043) {
            return "T";
        } else if (firstWord == 31959) {
            return "Q";
        }
        char[] ch = { firstWord };
        try {
            // In GBK a Chinese character encodes as two bytes whose lead byte is 0x81 or higher.
            // That byte reads as negative in Java, so the character takes the pinyin branch. A
            // character GBK cannot map becomes '?', lands in the ASCII branch and gives "#".
            byte[] bytes = new String(ch).getBytes("GBK");
            int capital = bytes[0];
            if (capital <= 0 || capital > 127) {
                // 非ASCII字符，按拼音处理
                cnStr = toPinyin(cnStr);
                if (cnStr.length() == 0)
                    return "#";
                return String.valueOf(cnStr.charAt(0)).toUpperCase();
            } else {
                String s = String.valueOf(firstWord);
                if (s.matches("[a-zA-Z]")) {
                    return s.toUpperCase();
                }
                return "#";
            }
        } catch (UnsupportedEncodingException e) {
            return "#";
        }
    }

    /**
     * 将给定字符串转成拼音首字母串，ASCII字符原样保留。 多音字取第一个读音
     */
    private static String toPinyin(String cnStr) {
        StringBuffer sb = new StringBuffer();
        char[] chars = cnStr.toCharArray();
        HanyuPinyinOutputFormat dbPin = new HanyuPinyinOutputFormat();
        dbPin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        dbPin.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < chars.length; i++) {
            // 非ASCII字符转为汉语拼音,并取第一个字母
            if (chars[i] > 128) {
                try {
                    String[] strs = PinyinHelper.toHanyuPinyinStringArray(
                            chars[i], dbPin);
                    if (strs != null) {
                        sb.append(strs[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A character that fails is skipped, and the loop goes on with the rest of the
                    // string.
                    e.printStackTrace();
                }
            } else {
                sb.append(chars[i]);
            }
        }

        return sb.toString().toUpperCase().trim();
    }
}
