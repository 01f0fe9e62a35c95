/*
 * Serializes one blood-oxygen reading for upload under the BLOOD_OXYGEN code, using the time bytes
 * from StepModel.calendar followed by the value.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvano.health.android.protocol.ModelCode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Date;

/**
 * A blood-oxygen reading to upload: time (6 bytes) and the value (a byte).
 */
public class BloodOxygenModel extends ProtocolModel {
    public Date date;
    public byte bloodOxygen;

    @Override
    public short getCode() {
        return ModelCode.BLOOD_OXYGEN;
    }

    @Override
    public byte[] getData() {
        // The buffer is sized 6 + 1, for the time written by StepModel.calendar and the one-byte
        // reading.
        SendPacketOper oper = new SendPacketOper(7);
        oper.write(StepModel.calendar(date));
        oper.write(bloodOxygen);
        return oper.getData();
    }
}
