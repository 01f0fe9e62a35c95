/*
 * Serializes one heart-rate reading for upload under the HEART_RATE code, using the time bytes
 * from StepModel.calendar followed by the rate.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvano.health.android.protocol.ModelCode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Date;

/**
 * A heart-rate reading to upload: time (6 bytes) and the rate (short).
 */
public class HeartRateModel extends ProtocolModel {
    public Date date;
    public short heartRate;

    @Override
    public short getCode() {
        return ModelCode.HEART_RATE;
    }

    @Override
    public byte[] getData() {
        // The buffer is sized 6 + 2, for the time and the rate, which is written as a two-byte
        // short.
        SendPacketOper oper = new SendPacketOper(8);
        oper.write(StepModel.calendar(date));
        oper.write(heartRate);
        return oper.getData();
    }
}
