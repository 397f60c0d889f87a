package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * One calendar week: for each of the seven days (slots 1 to 7) its date, its label and whether a
 * leave request is pending.
 */
public class Week52_UserHolidayWeekItem {
    private final String[] workDT = new String[7];
    private final String[] label = new String[7];
    private final boolean[] requested = new boolean[7];

    public String getWorkDT(int num) {
        return workDT[num - 1];
    }
    public void setWorkDT(int num, String value) {
        workDT[num - 1] = value;
    }

    public String getLabel(int num) {
        return label[num - 1];
    }
    public void setLabel(int num, String value) {
        label[num - 1] = value;
    }

    public boolean getRequested(int num) {
        return requested[num - 1];
    }
    public void setRequested(int num, boolean value) {
        requested[num - 1] = value;
    }
}
