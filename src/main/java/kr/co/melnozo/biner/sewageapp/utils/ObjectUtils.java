/*
 * Static helpers used across the app's screens. They test values for emptiness and turn compact
 * strings into display text: "yyyyMMdd" dates, "HHmm" times, minute counts, and "-" for no value.
 * They also work out differences between such times as hours and minutes, save and load user and
 * work-state records in SharedPreferences, and measure distances between coordinates. No method
 * keeps state. The user-info writer and reader share one preference file and key set, so renaming
 * a key in one means renaming it in the other.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiWeek52_UserWorkState;

public class ObjectUtils {
    /**
     * Null, a string that is blank after trim, and an empty Map, List or object array count as
     * empty. Any other type, including other collections and boxed numbers, is never empty.
     */
    public static boolean isEmpty(final Object obj) {
        boolean result = false;

        if (obj == null) {
            return true;
        } else if (obj instanceof String) {
            String objStr = (String) obj;

            if (objStr.trim().length() == 0) {
                return true;
            } else {
                result = false;
            }
        } else if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        } else if (obj instanceof List) {
            return ((List) obj).isEmpty();
        } else if (obj instanceof Object[]) {
            return (((Object[]) obj).length == 0);
        } else {
            result = false;
        }

        return result;
    }

    /*
     * 시간(분) 형태 변환하기
     * @param parameter : 시간, 분
     * @return
     * <br> "0시간 0분" --> "-"
     * <br> "0시간 7분" --> "7분"
     * <br> "1시간 0분" --> "1시간"
     * <br> "1시간 7분" --> "1시간 7분"
     * */
    public static String getTimeHour(final String hour, final String min, final boolean isReBuild) {
        // Hour and minute are compared to "0" as text, so "00" counts as a non-zero value. For
        // example, "1","7" gives "1시간 7분", or "1시간\n7분" when isReBuild puts the minutes on a
        // second line, and "0","0" gives "-".
        String returnValue = "";

        if (!hour.equals("0"))
            returnValue += hour + "시간";
        if (!min.equals("0")) {
            if (isReBuild) returnValue += "\n" + min + "분";
            else returnValue += " " + min + "분";
        }

        if (returnValue.isEmpty()) returnValue = "-";

        return returnValue;
    }

    public static int getHourByTime(final String value) {
        // Reads the first two characters of an "HHmm" string, so "0930" gives 9. "-" gives 0, and
        // any other string shorter than two characters throws.
        return Integer.parseInt(!value.equals("-") ? value.substring(0, 2) : "0");
    }

    /**
     * Reads characters 2 to 3, so "0930" gives 30. The value needs at least four characters unless
     * it is "-".
     */
    public static int getMinuteByTime(final String value) {
        return Integer.parseInt(!value.equals("-") ? value.substring(2, 4) : "0");
    }

    public static String getTimeFormat(final String value) {
        // "0930" becomes "09:30", while "-" becomes an empty string rather than a time.
        return !value.equals("-") ? value.substring(0, 2) + ":" + value.substring(2, 4) : "";
    }

    /**
     * Turns a minute count into "HH:mm". For example, "135" gives 2 hours and 15 minutes, shown as
     * "02:15". Text that does not parse is logged and counts as 0, which gives "00:00".
     */
    public static String getTimeFormatMin(final String value) {
        int numMin = 0;
        try {
            numMin = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        int hour = numMin / 60;
        int min = numMin % 60;

        return String.format("%02d", hour) + ":" +String.format("%02d", min);
    }

    public static String getWeekDayName(final String value) {
        String result = "";

        // Uses the same numbering as java.util.Calendar's day of week, with "1" as Sunday through
        // "7" as Saturday. Any other value, such as "0" or "8", yields an empty string.
        if (value.equals("1"))
            result = "(일)";
        else if (value.equals("2"))
            result = "(월)";
        else if (value.equals("3"))
            result = "(화)";
        else if (value.equals("4"))
            result = "(수)";
        else if (value.equals("5"))
            result = "(목)";
        else if (value.equals("6"))
            result = "(금)";
        else if (value.equals("7"))
            result = "(토)";

        return result;
    }

    public static String getDateFormat(final String date) {
        // Inserts dashes into an eight-character "yyyyMMdd" string to make "yyyy-MM-dd". "-" maps
        // to an empty string, and shorter input throws.
        return !date.equals("-") ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) : "";
    }

    public static String getDateFormatMMDD(final String date) {
        // Keeps only the month and day of a "yyyyMMdd" string, as "MM-dd".
        return !date.equals("-") ? date.substring(4, 6) + "-" + date.substring(6, 8) : "";
    }

    public static String getDateTimeDiff(final String startDate, final String startTime, final String endDate, final String endTime) {
        // Each date and "HHmm" time are joined and given "00" seconds to match the pattern, so a
        // span can cross midnight when the end date is the next day. Because of Math.abs, the
        // order of start and end does not change the result.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

        Date startDateConverted = null;
        try {
            startDateConverted = simpleDate.parse(startDate + startTime + "00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date endDateConverted = null;
        try {
            endDateConverted = simpleDate.parse(endDate + endTime + "00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A time that does not parse (e.g. a field left empty) counts as no difference, as in getMinDiff.
        long differenceResult = startDateConverted == null || endDateConverted == null ? 0
                : Math.abs(startDateConverted.getTime() - endDateConverted.getTime());

        int hourCount = 0;
        int minuteCount = 0;
        int secondCount = 0;

        // Hours are not wrapped at 24, so a 26-hour gap reads "26시간 0분". Seconds are always zero
        // because the inputs carry none.
        hourCount = (int) (differenceResult / (1000 * 60 * 60));
        minuteCount = (int) (differenceResult / (1000 * 60)) % 60;
        secondCount = (int) (differenceResult / 1000) % 60;

        return  hourCount + "시간 " + minuteCount + "분";
    }

    /**
     * Both times are placed on the same date, so the gap never crosses midnight. For example,
     * "0830" to "1745" is 555 minutes, returned as "9시간 15분"; swapping the two times gives the
     * same text.
     */
    public static String getTimeDiff(final String date, final String startTime, final String endTime) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

        Date startDateConverted = null;
        try {
            startDateConverted = simpleDate.parse(date + startTime + "00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date endDateConverted = null;
        try {
            endDateConverted = simpleDate.parse(date + endTime + "00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A time that does not parse (e.g. a field left empty) counts as no difference, as in getMinDiff.
        long differenceResult = startDateConverted == null || endDateConverted == null ? 0
                : Math.abs(startDateConverted.getTime() - endDateConverted.getTime());

        int hourCount = 0;
        int minuteCount = 0;
        int secondCount = 0;

        hourCount = (int) (differenceResult / (1000 * 60 * 60));
        minuteCount = (int) (differenceResult / (1000 * 60)) % 60;
        secondCount = (int) (differenceResult / 1000) % 60;

        return  hourCount + "시간 " + minuteCount + "분";
    }

    /**
     * Treats both values as plain minute counts and subtracts the end from the start. The order
     * matters: "130","45" gives 85 minutes, shown as "1시간 25분", while "30","90" gives -60, shown
     * as "-1시간 0분". If the end value fails to parse, the start keeps its parsed value and the end
     * stays 0.
     */
    public static String getMinDiff(final String startTime, final String endTime) {
        int startValue = 0;
        int endValue = 0;
        try {
            startValue = Integer.parseInt(startTime);
            endValue = Integer.parseInt(endTime);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        int total = startValue - endValue;

        return total / 60 + "시간 " + total % 60 + "분";
    }

    /**
     * Same subtraction as getMinDiff, returned as a signed minute count instead of text, so
     * "130","45" gives 85.
     */
    public static int getParseIntMinDiff(final String startTime, final String endTime) {
        int startValue = 0;
        int endValue = 0;
        try {
            startValue = Integer.parseInt(startTime);
            endValue = Integer.parseInt(endTime);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        return startValue - endValue;
    }

    /**
     * Same-date difference as in getTimeDiff, returned as whole minutes with no sign; "0830" to
     * "1745" gives 555.
     */
    public static int getParseIntTimeDiff(final String date, final String startTime, final String endTime) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

        Date startDateConverted = null;
        try {
            startDateConverted = simpleDate.parse(date + startTime + "00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date endDateConverted = null;
        try {
            endDateConverted = simpleDate.parse(date + endTime + "00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A time that does not parse (e.g. a field left empty) counts as no difference, as in getMinDiff.
        long differenceResult = startDateConverted == null || endDateConverted == null ? 0
                : Math.abs(startDateConverted.getTime() - endDateConverted.getTime());
        return (int) (differenceResult / (1000 * 60));
    }

    /**
     * The record is written to the private "UserInfoItemPref" file and read back by
     * getUserInfoItemPref. apply stores the values in memory at once and writes them to disk in
     * the background, so a later read in this process already sees them.
     */
    public static void setUserInfoItemPref(final Context context, final UserInfoItem userInfoItem) {
        SharedPreferences pref = context.getSharedPreferences("UserInfoItemPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("userID", userInfoItem.getUserID());
        editor.putString("userPasswd", userInfoItem.getUserPasswd());
        editor.putString("userName", userInfoItem.getUserName());
        editor.putString("userHP", userInfoItem.getUserHP());
        editor.putString("companyName", userInfoItem.getCompanyName());
        editor.putString("companyID", userInfoItem.getCompanyID());
        editor.putString("officeName", userInfoItem.getOfficeName());
        editor.putString("officeCode", userInfoItem.getOfficeCode());
        editor.putString("authGu", userInfoItem.getAuthGu());
        editor.putString("scheduleGu", userInfoItem.getScheduleGu());
        editor.putString("deviceType", userInfoItem.getDeviceType());
        editor.putBoolean("isPushToken", userInfoItem.getIsPushToken());
        editor.putString("pushToken", userInfoItem.getPushToken());
        editor.putString("deviceAuthToken", userInfoItem.getDeviceAuthToken());
        editor.putBoolean("isNoticeInvoke", userInfoItem.getIsNoticeInvoke());
        editor.putString("uuid", userInfoItem.getUUID());
        editor.putString("appVersion", userInfoItem.getAppVersion());
        editor.putString("androidVersion", userInfoItem.getAndroidVersion());
        editor.putString("privateGubun", userInfoItem.getPrivateGubun());

        // 커밋
        editor.apply();
    }

    public static UserInfoItem getUserInfoItemPref(final Context context) {
        UserInfoItem userInfoItem = new UserInfoItem();

        // Keys that were never saved fall back to fixed defaults. Display fields get "-", company
        // and office codes get "00000", the flag fields get "N" and the booleans get false; the
        // rest get an empty string.
        SharedPreferences pref = context.getSharedPreferences("UserInfoItemPref", Context.MODE_PRIVATE);

        userInfoItem.setUserID(pref.getString("userID", ""));
        userInfoItem.setUserPasswd(pref.getString("userPasswd", ""));
        userInfoItem.setUserName(pref.getString("userName", "-"));
        userInfoItem.setUserHP(pref.getString("userHP", "-"));
        userInfoItem.setCompanyName(pref.getString("companyName", "-"));
        userInfoItem.setCompanyID(pref.getString("companyID", "00000"));
        userInfoItem.setOfficeName(pref.getString("officeName", "-"));
        userInfoItem.setOfficeCode(pref.getString("officeCode", "00000"));
        userInfoItem.setAuthGu(pref.getString("authGu", "N"));
        userInfoItem.setScheduleGu(pref.getString("scheduleGu", "N"));
        userInfoItem.setDeviceType(pref.getString("deviceType", ""));
        userInfoItem.setIsPushToken(pref.getBoolean("isPushToken", false));
        userInfoItem.setPushToken(pref.getString("pushToken", ""));
        userInfoItem.setDeviceAuthToken(pref.getString("deviceAuthToken", ""));
        userInfoItem.setIsNoticeInvoke(pref.getBoolean("isNoticeInvoke", false));
        userInfoItem.setUUID(pref.getString("uuid", ""));
        userInfoItem.setAppVersion(pref.getString("appVersion", ""));
        userInfoItem.setAndroidVersion(pref.getString("androidVersion", ""));
        userInfoItem.setPrivateGubun(pref.getString("privateGubun", "N"));

        return userInfoItem;
    }

    /**
     * Saves the current work state in two files. Scalar fields go to "UserWorkStateInfo", and the
     * list of per-day rows goes to "UserWorkWeekInfo", with one set of keys for each row.
     */
    public static void setUserWorkStatePref(final Context context, final apiWeek52_UserWorkState userWorkState) {
        SharedPreferences pref = context.getSharedPreferences("UserWorkStateInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("IdCommuteHist", userWorkState.getIdCommuteHist());
        editor.putString("WorkYYMM", userWorkState.getWorkYYMM());
        editor.putString("WeekNum", userWorkState.getWeekNum());
        editor.putString("WorkPeriod", userWorkState.getWorkPeriod());
        editor.putString("WorkDate", userWorkState.getWorkDate());
        editor.putString("WorkType", userWorkState.getWorkType());
        editor.putString("WorkState", userWorkState.getWorkState());
        editor.putString("WorkTypeName", userWorkState.getWorkTypeName());
        editor.putString("WorkStateName", userWorkState.getWorkStateName());
        editor.putString("HolidayName", userWorkState.getHolidayName());
        editor.putString("WeekDay", userWorkState.getWeekDay());
        editor.putString("WeekDayName", userWorkState.getWeekDayName());
        editor.putString("PlanStartTime", userWorkState.getPlanStartTime());
        editor.putString("PlanEndTime", userWorkState.getPlanEndTime());
        editor.putString("WorkStartTime", userWorkState.getWorkStartTime());
        editor.putString("WorkEndTime", userWorkState.getWorkEndTime());
        editor.putString("OverTimeStartDate", userWorkState.getOverTimeStartDate());
        editor.putString("OverTimeStartTime", userWorkState.getOverTimeStartTime());
        editor.putString("OverTimeEndDate", userWorkState.getOverTimeEndDate());
        editor.putString("OverTimeEndTime", userWorkState.getOverTimeEndTime());
        editor.putString("OverTimeHour", userWorkState.getOverTimeHour());
        editor.putString("NightShiftStartDate", userWorkState.getNightShiftStartDate());
        editor.putString("NightShiftStartTime", userWorkState.getNightShiftStartTime());
        editor.putString("NightShiftEndDate", userWorkState.getNightShiftEndDate());
        editor.putString("NightShiftEndTime", userWorkState.getNightShiftEndTime());
        editor.putString("NightShiftHour", userWorkState.getNightShiftHour());
        editor.putString("AvailOverTime", userWorkState.getAvailOverTime());
        editor.putString("AvailWorkTime", userWorkState.getAvailWorkTime());
        editor.putString("AvgWorkTime", userWorkState.getAvgWorkTime());
        editor.putString("FlexPlanID", userWorkState.getFlexPlanID());
        editor.putString("AvgWorkTimeHour", userWorkState.getAvgWorkTimeHour());
        editor.putString("AvgWorkTimeMin", userWorkState.getAvgWorkTimeMin());
        editor.putString("WeekWorkTime", userWorkState.getWeekWorkTime());
        editor.putString("WeekWorkTimeHour", userWorkState.getWeekWorkTimeHour());
        editor.putString("WeekWorkTimeMin", userWorkState.getWeekWorkTimeMin());
        editor.putString("WeekOverTime", userWorkState.getWeekOverTime());
        editor.putString("WeekOverTimeHour", userWorkState.getWeekOverTimeHour());
        editor.putString("WeekOverTimeMin", userWorkState.getWeekOverTimeMin());
        editor.putString("RowCnt", userWorkState.getRowCnt());

        editor.apply();

        pref = context.getSharedPreferences("UserWorkWeekInfo", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Every map in the list must hold each key read below with a non-null value, because
        // toString on a missing entry throws.
        List<Map<String, Object>> listItem = userWorkState.getListItem();

        for (int i = 0; i < listItem.size(); i++) {
            // Row keys take a 1-based suffix, so the first map is stored as "workDate_1" and so
            // on.
            int nIndex = i + 1;

            editor.putString("workDate_" + nIndex, listItem.get(i).get("workDate").toString());
            editor.putString("weekDayName_" + nIndex, listItem.get(i).get("weekDayName").toString());
            editor.putString("workStartTime_" + nIndex, listItem.get(i).get("workStartTime").toString());
            editor.putString("workEndTime_" + nIndex, listItem.get(i).get("workEndTime").toString());
            editor.putString("workTimeHour_" + nIndex, listItem.get(i).get("workTimeHour").toString());
            editor.putString("workTimeMin_" + nIndex, listItem.get(i).get("workTimeMin").toString());
            editor.putString("overTimeStartDate_" + nIndex, listItem.get(i).get("overTimeStartDate").toString());
            editor.putString("overTimeStartTime_" + nIndex, listItem.get(i).get("overTimeStartTime").toString());
            editor.putString("overTimeEndDate_" + nIndex, listItem.get(i).get("overTimeEndDate").toString());
            editor.putString("overTimeEndTime_" + nIndex, listItem.get(i).get("overTimeEndTime").toString());
            editor.putString("overTimeHour_" + nIndex, listItem.get(i).get("overTimeHour").toString());
            editor.putString("overTimeMin_" + nIndex, listItem.get(i).get("overTimeMin").toString());
            editor.putString("nightShiftStartDate_" + nIndex, listItem.get(i).get("nightShiftStartDate").toString());
            editor.putString("nightShiftStartTime_" + nIndex, listItem.get(i).get("nightShiftStartTime").toString());
            editor.putString("nightShiftEndDate_" + nIndex, listItem.get(i).get("nightShiftEndDate").toString());
            editor.putString("nightShiftEndTime_" + nIndex, listItem.get(i).get("nightShiftEndTime").toString());
            editor.putString("nightShiftHour_" + nIndex, listItem.get(i).get("nightShiftHour").toString());
            editor.putString("nightShiftMin_" + nIndex, listItem.get(i).get("nightShiftMin").toString());
            editor.putString("realWorkTimeHour_" + nIndex, listItem.get(i).get("realWorkTimeHour").toString());
            editor.putString("realWorkTimeMin_" + nIndex, listItem.get(i).get("realWorkTimeMin").toString());
        }

        editor.apply();
    }

    /**
     * 두 지리적 좌표(위경도)간의 거리를 미터 단위로 계산하여 리턴.
     **/
    public static float getDistance(LatLng l1, LatLng l2) {
        // The provider strings only label the two Location objects; the distance uses just the
        // latitude and longitude set on each.
        Location loc1 = new Location("One");
        loc1.setLatitude(l1.latitude);
        loc1.setLongitude(l1.longitude);

        Location loc2 = new Location("Two");
        loc2.setLatitude(l2.latitude);
        loc2.setLongitude(l2.longitude);

        return loc1.distanceTo(loc2);
    }
}
