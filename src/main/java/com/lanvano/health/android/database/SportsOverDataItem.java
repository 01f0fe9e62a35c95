/*
 * Holds one finished workout summary as a LitePal database row that can also be passed between
 * Android components through a Parcel and encoded into an upload packet. A record is filled from a
 * SportOverData bean by initSpotsOverData, but the user id, device sn and sport id must be set
 * separately because the packet header reads them. getData picks one of three payload layouts from
 * sportType, and each layout starts with the shared header from getSendPacketOper.
 * changeUploadState then saves the upload flag and time. The Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.lanvano.health.android.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.mltcode.blecorelib.bean.SportOverData;
import com.lanvano.health.android.protocol.IProtocolModel;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.util.Calendar;

import org.litepal.crud.DataSupport;

public class SportsOverDataItem extends DataSupport implements Parcelable, IProtocolModel {

    /**
     * Row id of the record; it is carried through the Parcel but initSpotsOverData never sets it.
     */
    private int id;

    private String date;
    private String sn;
    /**
     * Start of the workout in epoch milliseconds; every payload builder passes it to
     * Calendar.setTimeInMillis and adds sportTime*1000 to get the end time.
     */
    private long timestamps;
    private String userid;
    /**
     * Selects the payload layout in getData: 1–3, 4–5 and 6–8 each map to one builder, and any
     * other value yields an empty array.
     */
    private int sportType;
    private int sportId;

    /**
     * Duration in seconds, as the *1000 end-time step implies; as a short it is widened to int for
     * both the Parcel and the packet.
     */
    private short sportTime;
    private int maxHeartRate;
    private int avgHeartRate;
    private int calories;
    private int totalDistance;
    private int maxPace;
    private int avgPace;
    private int maxSpeed;
    private int avgSpeed;
    private int maxCadence;
    private int avgCadence;
    private int avgStride;
    private int stepNumber;
    /**
     * Only one of these three counts is sent, chosen by sportType 6, 7 or 8 in
     * getDumbbellSkipBoxData.
     */
    private short weightliftingNumber;
    private short skipNumber;
    private short boxNumber;
    /**
     * Starts false for a new record and changes, together with uplodaTime, through
     * changeUploadState.
     */
    private boolean uploaded = false;
    private long uplodaTime;
    private String createTime;

    public SportsOverDataItem() {
        super();
        // Each newly built record stamps its creation time here; the Parcel constructor restores
        // the written value instead.
        createTime = DateUtils.getSystemDataATime2();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; shorts travel as ints and are
     * cast back, and the boolean travels as one byte where any non-zero value means true.
     */
    protected SportsOverDataItem(Parcel in) {
        id = in.readInt();
        date = in.readString();
        sn = in.readString();
        timestamps = in.readLong();
        userid = in.readString();
        sportType = in.readInt();
        sportId = in.readInt();
        sportTime = (short) in.readInt();
        maxHeartRate = in.readInt();
        avgHeartRate = in.readInt();
        calories = in.readInt();
        totalDistance = in.readInt();
        maxPace = in.readInt();
        avgPace = in.readInt();
        maxSpeed = in.readInt();
        avgSpeed = in.readInt();
        maxCadence = in.readInt();
        avgCadence = in.readInt();
        avgStride = in.readInt();
        stepNumber = in.readInt();
        weightliftingNumber = (short) in.readInt();
        skipNumber = (short) in.readInt();
        boxNumber = (short) in.readInt();
        uploaded = in.readByte() != 0;
        uplodaTime = in.readLong();
        createTime = in.readString();
    }

    /**
     * Copies the measured values from the bean. id, sn, userid, sportId, the upload fields and
     * createTime are left untouched, so the caller must set userid, sn and sportId before getData.
     */
    public void initSpotsOverData(SportOverData overData) {
        avgCadence = overData.getAvgCadence();
        avgHeartRate = overData.getAvgHeartRate();
        avgPace = overData.getAvgPace();
        avgSpeed = overData.getAvgSpeed();
        avgStride = overData.getAvgStride();
        boxNumber = overData.getBoxNumber();
        calories = overData.getCalories();
        date = overData.getDate();
        maxCadence = overData.getMaxCadence();
        maxHeartRate = overData.getMaxHeartRate();
        maxPace = overData.getMaxPace();
        maxSpeed = overData.getMaxSpeed();
        skipNumber = overData.getSkipNumber();
        sportTime = overData.getSportTime();
        sportType = overData.getSportType();
        stepNumber = overData.getStepNumber();
        timestamps = overData.getTimestamp();
        totalDistance = overData.getTotalDistance();
        weightliftingNumber = overData.getWeightliftingNumber();
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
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

    public void setTotalDistance(short totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(short maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(short avgPace) {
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


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public long getUplodaTime() {
        return uplodaTime;
    }

    public void setUplodaTime(long uplodaTime) {
        this.uplodaTime = uplodaTime;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags value is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format read by the Parcel constructor; adding or moving a field
        // here must be mirrored there.
        parcel.writeInt(id);
        parcel.writeString(date);
        parcel.writeString(sn);
        parcel.writeLong(timestamps);
        parcel.writeString(userid);
        parcel.writeInt(sportType);
        parcel.writeInt(sportId);
        parcel.writeInt(sportTime);
        parcel.writeInt(maxHeartRate);
        parcel.writeInt(avgHeartRate);
        parcel.writeInt(calories);
        parcel.writeInt(totalDistance);
        parcel.writeInt(maxPace);
        parcel.writeInt(avgPace);
        parcel.writeInt(maxSpeed);
        parcel.writeInt(avgSpeed);
        parcel.writeInt(maxCadence);
        parcel.writeInt(avgCadence);
        parcel.writeInt(avgStride);
        parcel.writeInt(stepNumber);
        parcel.writeInt(weightliftingNumber);
        parcel.writeInt(skipNumber);
        parcel.writeInt(boxNumber);
        // Stores the boolean as 1 or 0, which the Parcel constructor reads back with != 0.
        parcel.writeByte((byte) (uploaded ? 1 : 0));
        parcel.writeLong(uplodaTime);
        parcel.writeString(createTime);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild records from a Parcel.
     */
    public static final Creator<SportsOverDataItem> CREATOR = new Creator<SportsOverDataItem>() {
        @Override
        public SportsOverDataItem createFromParcel(Parcel in) {
            return new SportsOverDataItem(in);
        }

        @Override
        public SportsOverDataItem[] newArray(int size) {
            return new SportsOverDataItem[size];
        }
    };

    @Override
    public byte[] getData() {
        // Example: sportType 7 goes to getDumbbellSkipBoxData, which sends skipNumber; sportType 0
        // or 9 returns a zero-length array without building any header.
        switch (sportType){
            case 1:
            case 2:
            case 3:
                return getRunData();
            case 4:
            case 5:
                return getFreeYogaData();
            case 6:
            case 7:
            case 8:
                return getDumbbellSkipBoxData();
        }
        return  new byte[0];
    }

    @Override
    public short getCode() {
        return 0x06;
    }

    @Override
    public void changeUploadState(boolean state, long uploadTime) {
        this.setUploaded(state);
        this.setUplodaTime(uploadTime);
        this.save();
    }

    private SendPacketOper getSendPacketOper(int code ) {
        // The length passed on is the payload code plus the header size. Casting sportType to byte
        // and sportId to short keeps only their low 8 and 16 bits, so larger values wrap.
        SendPacketOper sendPacketOper = new SendPacketOper(conver(code));
        //用户id
        sendPacketOper.write(ContextUtil.toInt(userid));
        //设备sn
        sendPacketOper.write(BCDUtil.str2Bcd(sn,10));
        //运动类型
        sendPacketOper.write((byte) sportType);
        //数据类型
        sendPacketOper.write((byte) 0x02);
        //运动id
        sendPacketOper.write((short) sportId);
        return sendPacketOper;
    }

    // Packet size: the given payload length plus the 18-byte common header
    private int conver(int code) {
        // Example: getRunData passes 0x33 (51), so the packet is sized 69.
        return code + 18;
    }

    private byte[] getRunData(){
        // 0x33 is 51, the payload length written below: counting 4 bytes per int, nine int fields
        // and three byte fields take 39 bytes, which leaves 12 for the start and end Calendar
        // values.
        SendPacketOper sendPacketOper = getSendPacketOper(0x33);
        //开始时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamps);
        sendPacketOper.write(calendar);
        //结束时间
        Calendar calendar1 = Calendar.getInstance();
        // sportTime*1000 is int arithmetic; with a sportTime of 90 the end time is 90,000 ms after
        // the start.
        calendar1.setTimeInMillis(timestamps + sportTime*1000);
        sendPacketOper.write(calendar1);
        //运动时长
        sendPacketOper.write((int) sportTime);
        //总距离
        sendPacketOper.write(totalDistance);
        //最大配速
        sendPacketOper.write(maxPace);
        //平均配速
        sendPacketOper.write(avgPace);
        //最大速度
        sendPacketOper.write(((int)(maxSpeed*3.6*100)));
        //平均速度
        sendPacketOper.write(((int)(avgSpeed*3.6*100)));
        //平均步频
        sendPacketOper.write(avgCadence);
        //平均步幅
        sendPacketOper.write((byte) avgStride);
        //总步数
        sendPacketOper.write(stepNumber);
        //最大心率
        sendPacketOper.write((byte) maxHeartRate);
        //平均心率
        sendPacketOper.write((byte)avgHeartRate);
        //卡路里
        sendPacketOper.write(calories);

        // The speeds were scaled by 3.6 and then 100 and truncated by the int cast, so a maxSpeed
        // of 5 is sent as 1800 and 7 as 2520. The stride and heart rates are cast to byte, so only
        // their low 8 bits are sent.
        return sendPacketOper.getData();
    }

    private byte[] getFreeYogaData(){
        // 0x16 is 22, matching this payload: 12 bytes of start and end time as in getRunData, the
        // 4-byte duration, two heart-rate bytes and the 4-byte calories.
        SendPacketOper sendPacketOper = getSendPacketOper(0x16);
        //开始时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamps);
        sendPacketOper.write(calendar);
        //结束时间
        Calendar calendar1 = Calendar.getInstance();
        // End time is built the same way as in getRunData, so duration and end stay consistent
        // across all three layouts.
        calendar1.setTimeInMillis(timestamps + sportTime*1000);
        sendPacketOper.write(calendar1);
        //运动时长
        sendPacketOper.write((int) sportTime);
        //最大心率
        sendPacketOper.write((byte) maxHeartRate);
        //平均心率
        sendPacketOper.write((byte)avgHeartRate);
        //卡路里
        sendPacketOper.write(calories);
        return sendPacketOper.getData();
    }

    private byte[] getDumbbellSkipBoxData(){
        // 0x18 is 24: the same 22 payload bytes as getFreeYogaData plus the 2-byte count written
        // at the end.
        SendPacketOper sendPacketOper = getSendPacketOper(0x18);
        //开始时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamps);
        sendPacketOper.write(calendar);
        //结束时间
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamps + sportTime*1000);
        sendPacketOper.write(calendar1);
        //运动时长
        sendPacketOper.write((int) sportTime);
        //最大心率
        sendPacketOper.write((byte) maxHeartRate);
        //平均心率
        sendPacketOper.write((byte)avgHeartRate);
        //卡路里
        sendPacketOper.write(calories);
        //哑铃举起的次数/跳绳次数/开合跳次数
        short number = 0x00;
        // getData only routes types 6–8 here; for any other type the count would stay 0 and still
        // be written.
        if(sportType==6){
            number = weightliftingNumber;
        } else if(sportType==7){
            number = skipNumber;
        }else if(sportType==8){
            number = boxNumber;
        }
        sendPacketOper.write(number);
        return sendPacketOper.getData();
    }

    /**
     * Lists every field in declaration order, including the user id and device sn.
     */
    @Override
    public String toString() {
        return "SportsOverDataItem{" +
                "id=" + id +
                ", date='" + date + '\'' +
                ", sn='" + sn + '\'' +
                ", timestamps=" + timestamps +
                ", userid='" + userid + '\'' +
                ", sportType=" + sportType +
                ", sportId=" + sportId +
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
                ", uploaded=" + uploaded +
                ", uplodaTime=" + uplodaTime +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
