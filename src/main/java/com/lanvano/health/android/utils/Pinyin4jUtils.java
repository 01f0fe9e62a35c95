/*
 * Turns text into toneless upper-case pinyin one character at a time with pinyin4j.
 */
package com.lanvano.health.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin4jUtils {

    /** The upper-case pinyin of the Chinese characters of text; other characters are kept. */
    public static String toPinYinUppercase(String text) throws BadHanyuPinyinOutputFormatCombination {
        // Null text gives an empty string rather than an exception.
        if (text == null) return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A character with several readings takes the first one listed; one with none, such as
            // a Latin letter or digit, is upper-cased and kept, so "张a1" gives "ZHANGA1".
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toUpperCase());
        }
        return sb.toString();
    }
}
