/*
 * Serialises one step sample for upload: getData writes the time through calendar, then steps,
 * distance and calories, into an 18-byte buffer (6 for the time plus three 4-byte ints). The
 * calendar helpers are package-private and also serve the sleep and sports models for their time
 * fields.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvano.health.android.protocol.ModelCode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * A step sample to upload: time (6 bytes), steps, distance (m) and calories, each an int.
 */
public class StepModel extends ProtocolModel {
    public Date date;
    public int stepCount;
    public int distance;
    public int calories;

    @Override
    public short getCode() {
        return ModelCode.STEP;
    }

    @Override
    public byte[] getData() {
        SendPacketOper oper = new SendPacketOper(18);
        oper.write(calendar(date));
        oper.write(stepCount);
        oper.write(distance);
        oper.write(calories);
        return oper.getData();
    }

    /**
     * A null date falls back to the current time, since getInstance starts at now.
     */
    static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        return c;
    }

    static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
}
