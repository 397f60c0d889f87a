package kr.co.melnozo.biner.sewageapp.adapter;

import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * One calendar day of the leave calendar, as HolidayDialog needs it. "-" means no value: no
 * request (authID, authHolidayCode) or no holiday set (holidayCode).
 */
public class Week52_UserHolidayDetailItem {
    private String tmYYMM;
    private String swgID;
    private String companyID;
    private String workDT;
    private String holidayCode;
    private String authID;
    private String authHolidayCode;
    private String authHolidayDesc;
    private String weekDay;

    public String getTmYYMM() {
        return tmYYMM;
    }
    public void setTmYYMM(String tmYYMM) {
        this.tmYYMM = tmYYMM;
    }

    public String getSwgID() {
        return swgID;
    }
    public void setSwgID(String swgID) {
        this.swgID = swgID;
    }

    public String getCompanyID() {
        return companyID;
    }
    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    // false gives the raw yyyyMMdd, true the yyyy-MM-dd display form.
    public String getWorkDT(boolean isFormat) {
        return isFormat ? ObjectUtils.getDateFormat(workDT) : workDT;
    }
    public void setWorkDT(String workDT) {
        this.workDT = workDT;
    }

    public String getHolidayCode() {
        return holidayCode;
    }
    public void setHolidayCode(String holidayCode) {
        this.holidayCode = holidayCode;
    }

    public String getAuthID() {
        return authID;
    }
    public void setAuthID(String authID) {
        this.authID = authID;
    }

    public String getAuthHolidayCode() {
        return authHolidayCode;
    }
    public void setAuthHolidayCode(String authHolidayCode) {
        this.authHolidayCode = authHolidayCode;
    }

    public String getAuthHolidayDesc() {
        return authHolidayDesc;
    }
    public void setAuthHolidayDesc(String authHolidayDesc) {
        this.authHolidayDesc = authHolidayDesc;
    }

    public String getWeekDay() {
        return weekDay;
    }
    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    // The pending request's code comes first, then the holiday already set; "-" when neither.
    public String getSelectedHolidayCode() {
        return !authHolidayCode.equals("-") ? authHolidayCode : holidayCode;
    }
}
