/*
 * Holds one title/value row of the detail list. The getters return exactly what the setters
 * stored, with no validation or defaults.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class Week52_UserDutyAuthDetailItem {
    private String title;
    private String value;

    public String getUserDutyAuthDetailTitle() {
        return title;
    }

    public void setUserDutyAuthDetailTitle(String userDutyAuthDetailTitle) {
        this.title = userDutyAuthDetailTitle;
    }

    public String getUserDutyAuthDetailValue() {
        return value;
    }

    public void setUserDutyAuthDetailValue(String userDutyAuthDetailValue) {
        this.value = userDutyAuthDetailValue;
    }
}
