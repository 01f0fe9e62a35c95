/*
 * Holds a selectable phone contact and caches the uppercase pinyin of its name for grouping by
 * letter.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.lanvano.health.android.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PhoneBean implements Serializable {
	public String name;
	public String number;
	public boolean selected;

	private String chfirst;

	/**
	 * On a conversion error, chfirst stays empty and null is returned until a later call succeeds.
	 */
	public String getFirstChar() {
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
