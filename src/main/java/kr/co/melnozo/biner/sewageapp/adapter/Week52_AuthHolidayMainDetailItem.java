package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * Annual leave summary of a year: total, used and available days, and the days used per month
 * (slots 1 to 12, "-" for a month without data).
 */
public class Week52_AuthHolidayMainDetailItem {
    private String totalCnt;
    private String usedCnt;
    private String availCnt;
    private final String[] monthCnt = new String[12];

    public String getTotalCnt() {
        return totalCnt;
    }
    public void setTotalCnt(String totalCnt) {
        this.totalCnt = totalCnt;
    }

    public String getUsedCnt() {
        return usedCnt;
    }
    public void setUsedCnt(String usedCnt) {
        this.usedCnt = usedCnt;
    }

    public String getAvailCnt() {
        return availCnt;
    }
    public void setAvailCnt(String availCnt) {
        this.availCnt = availCnt;
    }

    public String getMonthCnt(int month) {
        return monthCnt[month - 1];
    }
    public void setMonthCnt(int month, String value) {
        monthCnt[month - 1] = value;
    }
}
