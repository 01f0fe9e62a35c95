/*
 * Plain holder for the wearer's profile: sex defaults to MALE and the four int fields to 0 until
 * set. No setter checks its value, and this class fixes no unit for height or weight.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SexMode;

/** The wearer's profile (0x00). */
public class Person {
    private SexMode sex = SexMode.MALE;
    private int age;
    private int walkUnit;
    private int height;
    private int weight;

    public SexMode getSex() { return sex; }

    public void setSex(SexMode sex) { this.sex = sex; }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    public int getWalkUnit() { return walkUnit; }

    public void setWalkUnit(int walkUnit) { this.walkUnit = walkUnit; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public int getWeight() { return weight; }

    public void setWeight(int weight) { this.weight = weight; }
}
