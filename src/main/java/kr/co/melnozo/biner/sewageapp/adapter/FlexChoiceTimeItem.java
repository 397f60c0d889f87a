/*
 * Keeps one time slot's raw strings. The start, end and duration getters pass the stored value
 * through ObjectUtils on every call, so the stored form stays unformatted and the formatted form
 * is recomputed each read. The name is returned as stored.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

public class FlexChoiceTimeItem {
    private String itemName;
    private String startTime;
    private String endTime;
    private String durationTime;

    public String getName() {
        return itemName;
    }

    public void setName(String val) {
        itemName = val;
    }

    public String getStartTime() {
        return ObjectUtils.getTimeFormat(startTime);
    }

    public void setStartTime(String val) {
        startTime = val;
    }

    public String getEndTime() {
        return ObjectUtils.getTimeFormat(endTime);
    }

    public void setEndTime(String val) {
        endTime = val;
    }

    /**
     * Duration uses a different ObjectUtils method than the start and end times.
     */
    public String getDurationTime() {
        return ObjectUtils.getTimeFormatMin(durationTime);
    }

    public void setDurationTime(String val) {
        durationTime = val;
    }


}
