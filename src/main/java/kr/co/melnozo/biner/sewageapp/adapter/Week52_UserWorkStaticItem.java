/*
 * Holds one title string and one value string, which are read and written only through the paired
 * getStatic and setStatic accessors.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class Week52_UserWorkStaticItem {
    private String title;
    private String value;

    public String getStaticTitle() {
        return title;
    }
    public void setStaticTitle(String _title) {
        title = _title;
    }

    public String getStaticValue() {
        return value;
    }
    public void setStaticValue(String _value) {
        value = _value;
    }
}
