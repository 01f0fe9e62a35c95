package com.android.mltcode.blecorelib.bean;

/** Drink-water reminder (0x1D): the same fields as the sedentary reminder. */
public class DrinkWater extends Longsit {
}
