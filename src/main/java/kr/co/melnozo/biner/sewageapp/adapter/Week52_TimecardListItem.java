/*
 * Holds one timecard row as five groups of seven strings, reached through paired get and set
 * methods that take a column index and pick the field with a switch. Each getter reads the same
 * field its setter writes, so a value set at index n comes back from index n. Indexes 1 to 6 map
 * to their own field, and every other int, including 0, negatives and 8 or more, falls to the
 * seventh field.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

public class Week52_TimecardListItem {
    /**
     * All fields start null, and nothing validates values, so an unset column reads back as null.
     */
    private String weekNum1;
    private String weekNum2;
    private String weekNum3;
    private String weekNum4;
    private String weekNum5;
    private String weekNum6;
    private String weekNum7;
    private String workTime1;
    private String workTime2;
    private String workTime3;
    private String workTime4;
    private String workTime5;
    private String workTime6;
    private String workTime7;
    private String overNum1;
    private String overNum2;
    private String overNum3;
    private String overNum4;
    private String overNum5;
    private String overNum6;
    private String overNum7;
    /**
     * These back getRealWorkNum and setRealWorkNum; no methods are named for realWorkTime.
     */
    private String realWorkTime1;
    private String realWorkTime2;
    private String realWorkTime3;
    private String realWorkTime4;
    private String realWorkTime5;
    private String realWorkTime6;
    private String realWorkTime7;
    /**
     * These are declared after realWorkTime but read by index exactly like the other groups; field
     * order has no effect on behaviour.
     */
    private String nightShiftNum1;
    private String nightShiftNum2;
    private String nightShiftNum3;
    private String nightShiftNum4;
    private String nightShiftNum5;
    private String nightShiftNum6;
    private String nightShiftNum7;

    /**
     * Example: getWeekNum(3) returns weekNum3, while getWeekNum(0) and getWeekNum(9) both take the
     * default branch and return weekNum7.
     */
    public String getWeekNum(int num) {
        switch (num) {
            case 1: return weekNum1;
            case 2: return weekNum2;
            case 3: return weekNum3;
            case 4: return weekNum4;
            case 5: return weekNum5;
            case 6: return weekNum6;
            default: return weekNum7;
        }
    }

    /**
     * Same index rule as getWeekNum: setWeekNum(8, "x") overwrites weekNum7, so an out-of-range
     * index silently replaces column seven rather than failing.
     */
    public void setWeekNum(int num, String weekNum) {
        switch (num) {
            case 1: weekNum1 = weekNum; break;
            case 2: weekNum2 = weekNum; break;
            case 3: weekNum3 = weekNum; break;
            case 4: weekNum4 = weekNum; break;
            case 5: weekNum5 = weekNum; break;
            case 6: weekNum6 = weekNum; break;
            default: weekNum7 = weekNum; break;
        }
    }

    /**
     * Same mapping as the week methods: indexes 1 to 6 select their own field and all others read
     * workTime7.
     */
    public String getWorkTime(int num) {
        switch (num) {
            case 1: return workTime1;
            case 2: return workTime2;
            case 3: return workTime3;
            case 4: return workTime4;
            case 5: return workTime5;
            case 6: return workTime6;
            default: return workTime7;
        }
    }

    /**
     * Stores the reference as given; a null leaves the column null for later reads.
     */
    public void setWorkTime(int num, String workTime) {
        switch (num) {
            case 1: workTime1 = workTime; break;
            case 2: workTime2 = workTime; break;
            case 3: workTime3 = workTime; break;
            case 4: workTime4 = workTime; break;
            case 5: workTime5 = workTime; break;
            case 6: workTime6 = workTime; break;
            default: workTime7 = workTime; break;
        }
    }

    public String getOverNum(int num) {
        switch (num) {
            case 1: return overNum1;
            case 2: return overNum2;
            case 3: return overNum3;
            case 4: return overNum4;
            case 5: return overNum5;
            case 6: return overNum6;
            default: return overNum7;
        }
    }

    /**
     * An index outside 1 to 6 writes overNum7, replacing any value set there with index 7.
     */
    public void setOverNum(int num, String overNum) {
        switch (num) {
            case 1: overNum1 = overNum; break;
            case 2: overNum2 = overNum; break;
            case 3: overNum3 = overNum; break;
            case 4: overNum4 = overNum; break;
            case 5: overNum5 = overNum; break;
            case 6: overNum6 = overNum; break;
            default: overNum7 = overNum; break;
        }
    }

    /**
     * getNightShiftNum(7) and any out-of-range index both return nightShiftNum7.
     */
    public String getNightShiftNum(int num) {
        switch (num) {
            case 1: return nightShiftNum1;
            case 2: return nightShiftNum2;
            case 3: return nightShiftNum3;
            case 4: return nightShiftNum4;
            case 5: return nightShiftNum5;
            case 6: return nightShiftNum6;
            default: return nightShiftNum7;
        }
    }

    public void setNightShiftNum(int num, String nightShiftNum) {
        switch (num) {
            case 1: nightShiftNum1 = nightShiftNum; break;
            case 2: nightShiftNum2 = nightShiftNum; break;
            case 3: nightShiftNum3 = nightShiftNum; break;
            case 4: nightShiftNum4 = nightShiftNum; break;
            case 5: nightShiftNum5 = nightShiftNum; break;
            case 6: nightShiftNum6 = nightShiftNum; break;
            default: nightShiftNum7 = nightShiftNum; break;
        }
    }

    public String getRealWorkNum(int num) {
        switch (num) {
            case 1: return realWorkTime1;
            case 2: return realWorkTime2;
            case 3: return realWorkTime3;
            case 4: return realWorkTime4;
            case 5: return realWorkTime5;
            case 6: return realWorkTime6;
            default: return realWorkTime7;
        }
    }

    /**
     * When several calls use index 7 or an out-of-range index, the last one wins, since they all
     * target realWorkTime7.
     */
    public void setRealWorkNum(int num, String realWorkNum) {
        switch (num) {
            case 1: realWorkTime1 = realWorkNum; break;
            case 2: realWorkTime2 = realWorkNum; break;
            case 3: realWorkTime3 = realWorkNum; break;
            case 4: realWorkTime4 = realWorkNum; break;
            case 5: realWorkTime5 = realWorkNum; break;
            case 6: realWorkTime6 = realWorkNum; break;
            default: realWorkTime7 = realWorkNum; break;
        }
    }
}
