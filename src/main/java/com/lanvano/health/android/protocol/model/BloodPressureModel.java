/*
 * Serializes one blood-pressure reading for upload under the BLOOD_PRESSURE code, using the time
 * bytes from StepModel.calendar followed by two value bytes.
 */
package com.lanvano.health.android.protocol.model;

import com.lanvano.health.android.protocol.ModelCode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Date;

/**
 * A blood-pressure reading to upload: time (6 bytes), high and low (a byte each).
 */
public class BloodPressureModel extends ProtocolModel {
    public Date date;
    public byte hBloodPressure;
    public byte lBloodPressure;

    @Override
    public short getCode() {
        return ModelCode.BLOOD_PRESSURE;
    }

    @Override
    public byte[] getData() {
        // The buffer is sized 6 + 2 for the time and then the high and low bytes. High must come
        // before low, because the writes follow that order.
        SendPacketOper oper = new SendPacketOper(8);
        oper.write(StepModel.calendar(date));
        oper.write(hBloodPressure);
        oper.write(lBloodPressure);
        return oper.getData();
    }
}
