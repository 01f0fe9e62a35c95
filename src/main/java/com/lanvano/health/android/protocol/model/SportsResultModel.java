package com.lanvano.health.android.protocol.model;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.lanvano.health.android.protocol.ModelCode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

/**
 * A workout result to upload: start and end time (6 bytes each), mode (byte), duration and
 * sports time (int), steps, distance and calories (int), average and maximum heart rate (byte),
 * pace (short) and speed (float).
 */
public class SportsResultModel extends ProtocolModel {
    public SportsReult result;

    @Override
    public short getCode() {
        return ModelCode.SPORTS_RESULT;
    }

    @Override
    public byte[] getData() {
        SendPacketOper oper = new SendPacketOper(42);
        oper.write(StepModel.calendar(result.getStartTime()));
        oper.write(StepModel.calendar(result.getEndTime()));
        oper.write((byte) (result.getSportsState() == null ? 0 : result.getSportsState().ordinal()));
        oper.write(result.getDuration());
        oper.write(result.getSportsTime());
        oper.write(result.getStep());
        oper.write(result.getDistance());
        oper.write(result.getCalorie());
        oper.write((byte) result.getAvgHeart());
        oper.write((byte) result.getMaxHeart());
        oper.write(result.getPi());
        oper.write(result.getSpeed());
        return oper.getData();
    }
}
