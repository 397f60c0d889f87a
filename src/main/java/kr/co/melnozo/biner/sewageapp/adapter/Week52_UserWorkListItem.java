/*
 * Holds one day's work record as 41 string fields, each with a plain getter and setter and no
 * parsing or checks, so values stay exactly as Week52_UserWorkListAdapter.addItem passed them. The
 * list row reads only the date, weekday name, work type and state names, planned and actual
 * start/end times and the real work hour/minute pair. Other code can read the remaining fields
 * from the item that getItem returns.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * One day of work records as received: dates are yyyyMMdd, times HHmm, and "-" marks an empty value.
 */
public class Week52_UserWorkListItem {
    /**
     * Every field is null until its setter runs. addItem sets all 41, so rows built there have no
     * unset field, though a caller may still pass null.
     */
    private String commuteID;
    private String workYYMM;
    /**
     * Week number, weekday and year-month are kept as text like everything else. No range is
     * checked, so any value passed in is kept.
     */
    private String weekNum;
    private String weekDay;
    private String weekDayName;
    /**
     * Paired with weekDayName in the row's date text: workDate goes through
     * ObjectUtils.getDateFormat, and the weekday name is appended unchanged after a space.
     */
    private String workDate;
    private String workTypeName;
    /**
     * The row shows workStateName after workTypeName and " / ". workState next to it is stored
     * apart from that display name.
     */
    private String workStateName;
    private String workState;
    /**
     * Holiday code and name are kept as a code/name pair, in the same way as workState and
     * workStateName.
     */
    private String holidayCode;
    private String holidayName;
    /**
     * The planned start and end are formatted one by one and shown as a start ~ end range in the
     * row.
     */
    private String planStartTime;
    private String planEndTime;
    /**
     * Durations are split into separate hour and minute strings. Each Hour field has a matching
     * Min field, and both must be set to describe one duration.
     */
    private String planTimeHour;
    private String planTimeMin;
    /**
     * The actual start and end are shown the same way as the planned pair, as a second range.
     */
    private String workStartTime;
    private String workEndTime;
    private String workTimeHour;
    private String workTimeMin;
    /**
     * Meal and rest durations use the same hour/minute split as the other durations.
     */
    private String mealTimeHour;
    private String mealTimeMin;
    private String restTimeHour;
    private String restTimeMin;
    /**
     * Overtime keeps its start and end each as a date (DT) plus a time, so start and end carry
     * their own dates.
     */
    private String overStartDT;
    private String overStartTime;
    private String overEndDT;
    private String overEndTime;
    private String overTimeHour;
    private String overTimeMin;
    private String restOverTimeHour;
    private String restOverTimeMin;
    /**
     * Night shift follows the same date-plus-time layout as overtime, with its duration and rest
     * as hour/minute pairs.
     */
    private String nightShiftStartDT;
    private String nightShiftStartTime;
    private String nightShiftEndDT;
    private String nightShiftEndTime;
    private String nightShiftTimeHour;
    private String nightShiftTimeMin;
    private String restNightShiftTimeHour;
    private String restNightShiftTimeMin;
    /**
     * This is the only duration the list row shows; it is passed as an hour and minute pair to
     * ObjectUtils.getTimeHour.
     */
    private String realWorkTimeHour;
    private String realWorkTimeMin;

    /**
     * Getters return the stored reference and setters replace it, with no trimming or defaulting.
     * A null set here comes back as null.
     */
    public String getCommuteID() {
        return commuteID;
    }
    public void setCommuteID(String commuteID) {
        this.commuteID = commuteID;
    }

    public String getWorkYYMM() {
        return workYYMM;
    }
    public void setWorkYYMM(String workYYMM) {
        this.workYYMM = workYYMM;
    }

    public String getWeekNum() {
        return weekNum;
    }
    public void setWeekNum(String weekNum) {
        this.weekNum = weekNum;
    }

    public String getWeekDay() {
        return weekDay;
    }
    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getWeekDayName() {
        return weekDayName;
    }
    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
    }

    /**
     * Returned raw, because formatting for display happens in the adapter. Code that reads the
     * item directly gets the unformatted value.
     */
    public String getWorkDate() {
        return workDate;
    }
    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }
    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getWorkStateName() {
        return workStateName;
    }
    public void setWorkStateName(String workStateName) {
        this.workStateName = workStateName;
    }

    public String getWorkState() {
        return workState;
    }
    public void setWorkState(String workState) {
        this.workState = workState;
    }

    public String getHolidayCode() {
        return holidayCode;
    }
    public void setHolidayCode(String holidayCode) {
        this.holidayCode = holidayCode;
    }

    public String getHolidayName() {
        return holidayName;
    }
    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }
    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }
    public void setPlanEndTime(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    public String getPlanTimeHour() {
        return planTimeHour;
    }
    public void setPlanTimeHour(String planTimeHour) {
        this.planTimeHour = planTimeHour;
    }

    public String getPlanTimeMin() {
        return planTimeMin;
    }
    public void setPlanTimeMin(String planTimeMin) {
        this.planTimeMin = planTimeMin;
    }

    public String getWorkStartTime() {
        return workStartTime;
    }
    public void setWorkStartTime(String workStartTime) {
        this.workStartTime = workStartTime;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }
    public void setWorkEndTime(String workEndTime) {
        this.workEndTime = workEndTime;
    }

    public String getWorkTimeHour() {
        return workTimeHour;
    }
    public void setWorkTimeHour(String workTimeHour) {
        this.workTimeHour = workTimeHour;
    }

    public String getWorkTimeMin() {
        return workTimeMin;
    }
    public void setWorkTimeMin(String workTimeMin) {
        this.workTimeMin = workTimeMin;
    }

    public String getMealTimeHour() {
        return mealTimeHour;
    }
    public void setMealTimeHour(String mealTimeHour) {
        this.mealTimeHour = mealTimeHour;
    }

    public String getMealTimeMin() {
        return mealTimeMin;
    }
    public void setMealTimeMin(String mealTimeMin) {
        this.mealTimeMin = mealTimeMin;
    }

    public String getRestTimeHour() {
        return restTimeHour;
    }
    public void setRestTimeHour(String restTimeHour) {
        this.restTimeHour = restTimeHour;
    }

    public String getRestTimeMin() {
        return restTimeMin;
    }
    public void setRestTimeMin(String restTimeMin) {
        this.restTimeMin = restTimeMin;
    }

    public String getOverStartDT() {
        return overStartDT;
    }
    public void setOverStartDT(String overStartDT) {
        this.overStartDT = overStartDT;
    }

    public String getOverStartTime() {
        return overStartTime;
    }
    public void setOverStartTime(String overStartTime) {
        this.overStartTime = overStartTime;
    }

    public String getOverEndDT() {
        return overEndDT;
    }
    public void setOverEndDT(String overEndDT) {
        this.overEndDT = overEndDT;
    }

    public String getOverEndTime() {
        return overEndTime;
    }
    public void setOverEndTime(String overEndTime) {
        this.overEndTime = overEndTime;
    }

    public String getOverTimeHour() {
        return overTimeHour;
    }
    public void setOverTimeHour(String overTimeHour) {
        this.overTimeHour = overTimeHour;
    }

    public String getOverTimeMin() {
        return overTimeMin;
    }
    public void setOverTimeMin(String overTimeMin) {
        this.overTimeMin = overTimeMin;
    }

    public String getRestOverTimeHour() {
        return restOverTimeHour;
    }
    public void setRestOverTimeHour(String restOverTimeHour) {
        this.restOverTimeHour = restOverTimeHour;
    }

    public String getRestOverTimeMin() {
        return restOverTimeMin;
    }
    public void setRestOverTimeMin(String restOverTimeMin) {
        this.restOverTimeMin = restOverTimeMin;
    }

    public String getNightShiftStartDT() {
        return nightShiftStartDT;
    }
    public void setNightShiftStartDT(String nightShiftStartDT) {
        this.nightShiftStartDT = nightShiftStartDT;
    }

    public String getNightShiftStartTime() {
        return nightShiftStartTime;
    }
    public void setNightShiftStartTime(String nightShiftStartTime) {
        this.nightShiftStartTime = nightShiftStartTime;
    }

    public String getNightShiftEndDT() {
        return nightShiftEndDT;
    }
    public void setNightShiftEndDT(String nightShiftEndDT) {
        this.nightShiftEndDT = nightShiftEndDT;
    }

    public String getNightShiftEndTime() {
        return nightShiftEndTime;
    }
    public void setNightShiftEndTime(String nightShiftEndTime) {
        this.nightShiftEndTime = nightShiftEndTime;
    }

    public String getNightShiftTimeHour() {
        return nightShiftTimeHour;
    }
    public void setNightShiftTimeHour(String nightShiftTimeHour) {
        this.nightShiftTimeHour = nightShiftTimeHour;
    }

    public String getNightShiftTimeMin() {
        return nightShiftTimeMin;
    }
    public void setNightShiftTimeMin(String nightShiftTimeMin) {
        this.nightShiftTimeMin = nightShiftTimeMin;
    }

    public String getRestNightShiftTimeHour() {
        return restNightShiftTimeHour;
    }
    public void setRestNightShiftTimeHour(String restNightShiftTimeHour) {
        this.restNightShiftTimeHour = restNightShiftTimeHour;
    }

    public String getRestNightShiftTimeMin() {
        return restNightShiftTimeMin;
    }
    public void setRestNightShiftTimeMin(String restNightShiftTimeMin) {
        this.restNightShiftTimeMin = restNightShiftTimeMin;
    }

    /**
     * Read together with getRealWorkTimeMin. Neither is converted to a number here, so the pair is
     * combined only where it is displayed.
     */
    public String getRealWorkTimeHour() {
        return realWorkTimeHour;
    }
    public void setRealWorkTimeHour(String realWorkTimeHour) {
        this.realWorkTimeHour = realWorkTimeHour;
    }

    public String getRealWorkTimeMin() {
        return realWorkTimeMin;
    }
    public void setRealWorkTimeMin(String realWorkTimeMin) {
        this.realWorkTimeMin = realWorkTimeMin;
    }
}
