package com.lanvano.health.android.protocol.model;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.lanvano.health.android.protocol.ModelCode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.List;

/**
 * A night of sleep to upload: start and end time (6 bytes each), the segment count (short), then
 * per segment its mode (byte) and its start and end minute of the day (short each).
 */
public class SleepModel extends ProtocolModel {
    public List<Sleep> sleepList;
    public long sleepStartTime;
    public long sleepEndTime;

    @Override
    public short getCode() {
        return ModelCode.SLEEP;
    }

    @Override
    public byte[] getData() {
        int count = sleepList == null ? 0 : sleepList.size();
        SendPacketOper oper = new SendPacketOper(14 + 5 * count);
        oper.write(StepModel.calendar(sleepStartTime));
        oper.write(StepModel.calendar(sleepEndTime));
        oper.write((short) count);
        for (int i = 0; i < count; i++) {
            Sleep sleep = sleepList.get(i);
            oper.write((byte) (sleep.getMode() == null ? 0 : sleep.getMode().ordinal()));
            oper.write((short) sleep.getStartTimestamps());
            oper.write((short) sleep.getEndTimestamps());
        }
        return oper.getData();
    }
}
