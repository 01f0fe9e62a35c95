/*
 * Holds a country or city row with Chinese and English names, and yields a letter key for sorting
 * either by English initial or by pinyin.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.lanvano.health.android.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CountryBean2 implements Serializable {
	public int id;
	public String namech;
	public String nameen;
	public int continent;
	public String enfirst;
	public String createtime;
	private String chfirst;
	public String localName;
	public int isSupport;
	public String localCode;

	/**
	 * Both keys are filled lazily and cached. enfirst is the first letter of nameen, so nameen
	 * must be non-empty whenever enfirst is unset, or substring throws. isCh true returns the
	 * pinyin form, false the English initial.
	 */
	public String getFirstChar(boolean isCh) {
		if (TextUtils.isEmpty(enfirst)) {
			enfirst = nameen.substring(0,1);
		}
		if (TextUtils.isEmpty(chfirst)) {
			try {
				chfirst = Pinyin4jUtils.toPinYinUppercase(namech);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		return isCh?chfirst:enfirst;
	}
}
