/*
 * Holds one request row as raw strings. Only the date, time and gu getters transform their value;
 * the rest return what was set.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class Week52_UserDutyAuthListItem {
    private String authID;
    private String authReqDT;
    private String authReqTime;
    private String authType;
    private String authTypeName;
    private String authGu;
    private String idSWG;
    private String authState;
    private String authStateName;
    private String empHP;
    private String empName;
    private String holidayDT;
    private String holidayName;

    public String getAuthID() {
        return authID;
    }

    public void setAuthID(String authID) {
        this.authID = authID;
    }

    /**
     * Expects at least 8 characters: 12345678 gives 1234-56-78. A shorter value throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public String getAuthReqDT() {
        return authReqDT.substring(0, 4) + "-" + authReqDT.substring(4, 6) + "-" + authReqDT.substring(6, 8);
    }

    public void setAuthReqDT(String authReqDT) {
        this.authReqDT = authReqDT;
    }

    /**
     * Needs at least 6 characters: 123456 becomes 12:34:56; a shorter value throws.
     */
    public String getAuthReqTime() {
        return authReqTime.substring(0, 2) + ":" + authReqTime.substring(2, 4) + ":" + authReqTime.substring(4, 6);
    }

    public void setAuthReqTime(String authReqTime) {
        this.authReqTime = authReqTime;
    }

    public String getEmpName() {
        return empName;
    }
    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpHP() { return empHP; }
    public void setEmpHP(String empHP) { this.empHP = empHP; }

    public String getAuthTypeName() {
        return authTypeName;
    }

    public void setAuthTypeName(String authTypeName) {
        this.authTypeName = authTypeName;
    }

    public String getAuthType() {
        return authType;
    }
    public void setAuthType(String authType) { this.authType = authType; }

    /**
     * Returns a label, not the stored code: R maps to 신청 and any other value to 변경. A null code
     * throws NullPointerException.
     */
    public String getAuthGu() {
        if(authGu.equals("R")) {
            return "신청";
        } else {
            return "변경";
        }
    }
    public void setAuthGu(String authGu) { this.authGu = authGu; }

    public String getIdSWG() {
        return idSWG;
    }
    public void setIdSWG(String idSWG) { this.idSWG = idSWG; }

    public String getAuthState() {
        return authState;
    }
    public void setAuthState(String authState) { this.authState = authState; }

    public String getAuthStateName() {
        return authStateName;
    }

    public void setAuthStateName(String authStateName) {
        this.authStateName = authStateName;
    }

    public String getHolidayDT() { return holidayDT; }
    public void setHolidayDT(String holidayDT) { this.holidayDT = holidayDT; }

    public String getHolidayName() { return holidayName; }
    public void setHolidayName(String holidayName) { this.holidayName = holidayName; }
}
