/*
 * Backs a ListView of daily work records. addItem copies its 41 string arguments one by one into a
 * new Week52_UserWorkListItem and appends it. getView shows ten of that item's fields in five text
 * views of a recycled or inflated row, with dates and times passed through ObjectUtils. Row
 * positions serve as item ids. clearItem empties the list without notifying the view, so the
 * caller refreshes it after changes.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * Daily work records, one row per day: date, work type and state, planned and actual times, real work time.
 */
public class Week52_UserWorkListAdapter extends BaseAdapter {
    /**
     * Rows stay in insertion order, and getView reads them by position, so the order of addItem
     * calls is the order on screen.
     */
    private final ArrayList<Week52_UserWorkListItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_UserWorkListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Only a null convertView is inflated; a recycled row keeps its layout and just gets new
        // texts below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_userworklist_listview, parent, false);
        }

        TextView tv_workDate = convertView.findViewById(R.id.tv_workDate);
        TextView tv_workState = convertView.findViewById(R.id.tv_workState);
        TextView tv_planTime = convertView.findViewById(R.id.tv_planTime);
        TextView tv_workTime = convertView.findViewById(R.id.tv_workTime);
        TextView tv_realWorkTime = convertView.findViewById(R.id.tv_realWorkTime);

        Week52_UserWorkListItem item = getItem(position);

        // The formatted workDate is followed by a space and the weekday name, which is appended
        // exactly as stored.
        tv_workDate.setText(ObjectUtils.getDateFormat(item.getWorkDate()) + " " + item.getWeekDayName());
        // Type and state names are joined with " / " by string concatenation, so a null name shows
        // as the text "null" rather than failing.
        tv_workState.setText(item.getWorkTypeName() + " / " + item.getWorkStateName());
        // Start and end go through ObjectUtils.getTimeFormat separately and are joined with " ~ "
        // into a from-to range. The actual times on the next line use the same pattern.
        tv_planTime.setText(ObjectUtils.getTimeFormat(item.getPlanStartTime()) + " ~ " + ObjectUtils.getTimeFormat(item.getPlanEndTime()));
        tv_workTime.setText(ObjectUtils.getTimeFormat(item.getWorkStartTime()) + " ~ " + ObjectUtils.getTimeFormat(item.getWorkEndTime()));
        // Real work time is the one duration shown, and it is combined from its separate hour and
        // minute strings only inside ObjectUtils.getTimeHour.
        tv_realWorkTime.setText(ObjectUtils.getTimeHour(item.getRealWorkTimeHour(), item.getRealWorkTimeMin(), false));
        return convertView;
    }

    /**
     * The 41 parameters are positional strings in the same order as the item's fields. Since they
     * all share one type, the compiler can't catch two swapped values, so callers must keep this
     * order. Each value is stored as given, null included.
     */
    public void addItem(String commuteID, String workYYMM, String weekNum, String weekDay,
                        String weekDayName, String workDate, String workTypeName, String workStateName,
                        String workState, String holidayCode, String holidayName, String planStartTime,
                        String planEndTime, String planTimeHour, String planTimeMin, String workStartTime,
                        String workEndTime, String workTimeHour, String workTimeMin, String mealTimeHour,
                        String mealTimeMin, String restTimeHour, String restTimeMin, String overStartDT,
                        String overStartTime, String overEndDT, String overEndTime, String overTimeHour,
                        String overTimeMin, String restOverTimeHour, String restOverTimeMin, String nightShiftStartDT,
                        String nightShiftStartTime, String nightShiftEndDT, String nightShiftEndTime, String nightShiftTimeHour,
                        String nightShiftTimeMin, String restNightShiftTimeHour, String restNightShiftTimeMin, String realWorkTimeHour,
                        String realWorkTimeMin) {
        Week52_UserWorkListItem item = new Week52_UserWorkListItem();
        item.setCommuteID(commuteID);
        item.setWorkYYMM(workYYMM);
        item.setWeekNum(weekNum);
        item.setWeekDay(weekDay);
        item.setWeekDayName(weekDayName);
        item.setWorkDate(workDate);
        item.setWorkTypeName(workTypeName);
        item.setWorkStateName(workStateName);
        item.setWorkState(workState);
        item.setHolidayCode(holidayCode);
        item.setHolidayName(holidayName);
        item.setPlanStartTime(planStartTime);
        item.setPlanEndTime(planEndTime);
        item.setPlanTimeHour(planTimeHour);
        item.setPlanTimeMin(planTimeMin);
        item.setWorkStartTime(workStartTime);
        item.setWorkEndTime(workEndTime);
        item.setWorkTimeHour(workTimeHour);
        item.setWorkTimeMin(workTimeMin);
        item.setMealTimeHour(mealTimeHour);
        item.setMealTimeMin(mealTimeMin);
        item.setRestTimeHour(restTimeHour);
        item.setRestTimeMin(restTimeMin);
        item.setOverStartDT(overStartDT);
        item.setOverStartTime(overStartTime);
        item.setOverEndDT(overEndDT);
        item.setOverEndTime(overEndTime);
        item.setOverTimeHour(overTimeHour);
        item.setOverTimeMin(overTimeMin);
        item.setRestOverTimeHour(restOverTimeHour);
        item.setRestOverTimeMin(restOverTimeMin);
        item.setNightShiftStartDT(nightShiftStartDT);
        item.setNightShiftStartTime(nightShiftStartTime);
        item.setNightShiftEndDT(nightShiftEndDT);
        item.setNightShiftEndTime(nightShiftEndTime);
        item.setNightShiftTimeHour(nightShiftTimeHour);
        item.setNightShiftTimeMin(nightShiftTimeMin);
        item.setRestNightShiftTimeHour(restNightShiftTimeHour);
        item.setRestNightShiftTimeMin(restNightShiftTimeMin);
        item.setRealWorkTimeHour(realWorkTimeHour);
        item.setRealWorkTimeMin(realWorkTimeMin);

        // The new row appears only after the ListView is told that the data changed.
        mItems.add(item);
    }
}
