package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * Monthly totals of a year, one row per month: the weekly totals list with the month in the week
 * name and no week number.
 */
public class Week52_UserWorkMonthlyStaticAdapter extends Week52_UserWorkWeeklyStaticAdapter {

    public void addItem(String workYYMM, String workTime, String overTime) {
        addItem(workYYMM, null, workTime, overTime);
    }
}
