/*
 * Carries the five display strings of one day's work row: date, work time, night-shift time, real
 * work time and overtime. The week-list adapter's addItem fills it, and its getView reads the
 * strings back.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class Week52_UserWorkWeekListItem {
    /**
     * Each field stays null until its setter runs, and a TextView given null shows empty text.
     */
    private String workDate;
    private String nightShiftTime;
    private String realWorkTime;
    private String workTime;
    private String overTime;

    public String getWorkDate() {
        return workDate;
    }
    public void setWorkDate(String _dt) {
        workDate = _dt;
    }

    public String getNightShiftTime() {
        return nightShiftTime;
    }
    public void setNightShiftTime(String _time) {
        nightShiftTime = _time;
    }

    public String getRealWorkTime() {
        return realWorkTime;
    }
    public void setRealWorkTime(String _time) {
        realWorkTime = _time;
    }

    public String getWorkTime() {
        return workTime;
    }
    public void setWorkTime(String _time) {
        workTime = _time;
    }

    public String getOverTime() {
        return overTime;
    }
    public void setOverTime(String _time) {
        overTime = _time;
    }
}
