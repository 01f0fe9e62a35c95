/*
 * Holds a city and its province name, and caches the uppercase pinyin of the city name for sorting
 * or indexing by first letter.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.lanvano.health.android.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CityBean implements Serializable {
	public String provinceName;
	public String name;
	public int id;
	private String chfirst;

	/**
	 * The flag is not read. If the conversion throws, chfirst stays empty and the next call tries
	 * again.
	 */
	public String getFirstChar(boolean isCh) {
		if (TextUtils.isEmpty(chfirst)) {
			try {
				chfirst = Pinyin4jUtils.toPinYinUppercase(name);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		return chfirst;
	}
}
