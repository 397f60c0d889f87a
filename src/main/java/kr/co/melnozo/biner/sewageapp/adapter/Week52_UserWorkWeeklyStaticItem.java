package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * One totals row: a week (or month) label with its work time and overtime as display text.
 */
public class Week52_UserWorkWeeklyStaticItem {
    private String weekName;
    private String weekNum;
    private String workTime;
    private String overTime;

    public String getWeekName() {
        return weekName;
    }
    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public String getWeekNum() {
        return weekNum;
    }
    public void setWeekNum(String weekNum) {
        this.weekNum = weekNum;
    }

    public String getWorkTime() {
        return workTime;
    }
    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getOverTime() {
        return overTime;
    }
    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }
}
