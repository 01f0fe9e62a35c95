/*
 * Holds the summary of one finished workout and carries it across Android Parcel boundaries.
 * Values are set one by one through setters. writeToParcel flattens them, and the Parcel
 * constructor, called via CREATOR, rebuilds them. The two must handle the same 21 values in the
 * same order, because a Parcel carries no field names. Short fields travel as ints and are
 * narrowed back on read.
 */
package com.android.mltcode.blecorelib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SportOverData implements Parcelable {
    private int sportType;//运动类型
    private long timestamp;//时间戳，表示开始时间戳
    private String date;//日期
    private short sportTime;//运动时间
    private int maxHeartRate;//最大心率
    private int avgHeartRate;//平均心率
    private int calories;//卡路里
    private int totalDistance;//运动距离
    private int maxPace;//最大配速
    private int avgPace;//平均配速
    private int maxSpeed;//最大速度
    private int avgSpeed;//平均速度
    private int maxCadence;//最大步频
    private int avgCadence;//平均步频
    private int avgStride;//平均步幅

    private int stepNumber;//计步数 （室内和户外跑）

    private short weightliftingNumber;//举重数
    private short skipNumber;//跳绳数
    private short boxNumber;//仰卧数
    private short sportId;  //运动Id
    private int sportsDataCount;  //运动心率 步频等记录数

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public short getSportTime() {
        return sportTime;
    }

    public void setSportTime(short sportTime) {
        this.sportTime = sportTime;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(int maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgStride() {
        return avgStride;
    }

    public void setAvgStride(int avgStride) {
        this.avgStride = avgStride;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public short getWeightliftingNumber() {
        return weightliftingNumber;
    }

    public void setWeightliftingNumber(short weightliftingNumber) {
        this.weightliftingNumber = weightliftingNumber;
    }

    public short getSkipNumber() {
        return skipNumber;
    }

    public void setSkipNumber(short skipNumber) {
        this.skipNumber = skipNumber;
    }

    public short getBoxNumber() {
        return boxNumber;
    }

    public void setBoxNumber(short boxNumber) {
        this.boxNumber = boxNumber;
    }

    public short getSportId() {
        return sportId;
    }

    public void setSportId(short sportId) {
        this.sportId = sportId;
    }

    @Override
    public String toString() {
        // Builds one line of debug text from the fields. The date is quoted, so a null date shows
        // as 'null'.
        return "SportOverData{" +
                "sportType=" + sportType +
                ", timestamp=" + timestamp +
                ", date='" + date + '\'' +
                ", sportTime=" + sportTime +
                ", maxHeartRate=" + maxHeartRate +
                ", avgHeartRate=" + avgHeartRate +
                ", calories=" + calories +
                ", totalDistance=" + totalDistance +
                ", maxPace=" + maxPace +
                ", avgPace=" + avgPace +
                ", maxSpeed=" + maxSpeed +
                ", avgSpeed=" + avgSpeed +
                ", maxCadence=" + maxCadence +
                ", avgCadence=" + avgCadence +
                ", avgStride=" + avgStride +
                ", stepNumber=" + stepNumber +
                ", weightliftingNumber=" + weightliftingNumber +
                ", skipNumber=" + skipNumber +
                ", boxNumber=" + boxNumber +
                ", sportId=" + sportId +
                '}';
    }

    public int getSportsDataCount() {
        return sportsDataCount;
    }

    public void setSportsDataCount(int sportsDataCount) {
        this.sportsDataCount = sportsDataCount;
    }

    @Override
    public int describeContents() {
        // 0 tells the framework that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the constructor below, which reads in exactly this
        // sequence. Inserting, removing or reordering a write on one side only shifts every later
        // value into the wrong field.
        dest.writeInt(this.sportType);
        dest.writeLong(this.timestamp);
        // writeString accepts a null date, and readString gives it back as null.
        dest.writeString(this.date);
        // sportTime is a short widened to int, and the (short) cast on read restores it exactly:
        // 300 goes out as 300 and comes back as 300, and -5 comes back as -5.
        dest.writeInt(this.sportTime);
        dest.writeInt(this.maxHeartRate);
        dest.writeInt(this.avgHeartRate);
        dest.writeInt(this.calories);
        dest.writeInt(this.totalDistance);
        dest.writeInt(this.maxPace);
        dest.writeInt(this.avgPace);
        dest.writeInt(this.maxSpeed);
        dest.writeInt(this.avgSpeed);
        dest.writeInt(this.maxCadence);
        dest.writeInt(this.avgCadence);
        dest.writeInt(this.avgStride);
        dest.writeInt(this.stepNumber);
        // The same int widening applies to the three counters and sportId. Their position here
        // must match the four (short) casts in the reader.
        dest.writeInt(this.weightliftingNumber);
        dest.writeInt(this.skipNumber);
        dest.writeInt(this.boxNumber);
        dest.writeInt(this.sportId);
        // Written last, so it is also the last value the constructor reads.
        dest.writeInt(this.sportsDataCount);
    }

    /**
     * The no-arg constructor leaves every number 0 and the date null until the setters run.
     */
    public SportOverData() {
    }

    /**
     * Protected, so CREATOR and subclasses can reach it. Each read takes the next value that
     * writeToParcel wrote.
     */
    protected SportOverData(Parcel in) {
        this.sportType = in.readInt();
        this.timestamp = in.readLong();
        this.date = in.readString();
        // This narrowing matches the int widening in writeToParcel, so no value in short range is
        // lost.
        this.sportTime = (short) in.readInt();
        this.maxHeartRate = in.readInt();
        this.avgHeartRate = in.readInt();
        this.calories = in.readInt();
        this.totalDistance = in.readInt();
        this.maxPace = in.readInt();
        this.avgPace = in.readInt();
        this.maxSpeed = in.readInt();
        this.avgSpeed = in.readInt();
        this.maxCadence = in.readInt();
        this.avgCadence = in.readInt();
        this.avgStride = in.readInt();
        this.stepNumber = in.readInt();
        this.weightliftingNumber = (short) in.readInt();
        this.skipNumber = (short) in.readInt();
        this.boxNumber = (short) in.readInt();
        this.sportId = (short) in.readInt();
        this.sportsDataCount = in.readInt();
    }

    /**
     * Parcelable requires this public static CREATOR field. The framework calls createFromParcel
     * to rebuild an instance and newArray to allocate typed arrays.
     */
    public static final Parcelable.Creator<SportOverData> CREATOR = new Parcelable.Creator<SportOverData>() {
        @Override
        public SportOverData createFromParcel(Parcel source) {
            return new SportOverData(source);
        }

        @Override
        public SportOverData[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new SportOverData[size];
        }
    };
}
