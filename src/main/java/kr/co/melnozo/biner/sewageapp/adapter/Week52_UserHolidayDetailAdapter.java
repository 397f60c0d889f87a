/*
 * Builds the leave calendar from two lists that must be filled together: mItems holds week rows,
 * each with seven raw dates, labels and request flags, and mDetailItems holds per-day details.
 * getView matches every cell's date against the details by the raw date string; a day with a match
 * gets a click listener that opens HolidayDialog, and a day without one is greyed and inert.
 * clearItem empties both lists so old details cannot match new weeks, and neither it nor the add
 * methods notify the list view.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;
import kr.co.melnozo.biner.sewageapp.Week52_UserHolidayListFragment;
import kr.co.melnozo.biner.sewageapp.utils.HolidayDialog;

/**
 * Leave calendar, one row per week with seven day cells. Tapping a day opens HolidayDialog for it;
 * when the dialog closes the fragment searches again.
 */
public class Week52_UserHolidayDetailAdapter extends BaseAdapter {
    private static final int[] DAY_IDS = {R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5, R.id.tv_day6, R.id.tv_day7};

    /**
     * Held only so doRefreshHolidayList can reach the fragment's doSearch.
     */
    private final Week52_UserHolidayListFragment mFragment;
    private final ArrayList<Week52_UserHolidayWeekItem> mItems = new ArrayList<>();
    /**
     * Not shown directly; each cell looks up its day here by raw date.
     */
    private final ArrayList<Week52_UserHolidayDetailItem> mDetailItems = new ArrayList<>();

    public Week52_UserHolidayDetailAdapter(Week52_UserHolidayListFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
        mDetailItems.clear();
    }

    @Override
    public Week52_UserHolidayWeekItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_holiday_listview, parent, false);
        }

        Week52_UserHolidayWeekItem item = getItem(position);

        for (int i = 1; i <= 7; i++) {
            TextView tv_day = convertView.findViewById(DAY_IDS[i - 1]);
            // getDetailItem scans the whole detail list, so each row costs seven linear searches;
            // a null result means the day has no detail.
            final Week52_UserHolidayDetailItem detailItem = getDetailItem(item.getWorkDT(i));

            // Characters 6 and 7 of the yyyyMMdd date are the day, so "05" parses to 5 and cells
            // show no leading zero; a date shorter than eight characters throws. A label of "-"
            // shows as a blank second line.
            tv_day.setText(Integer.parseInt(item.getWorkDT(i).substring(6, 8)) + "\n" + (item.getLabel(i).equals("-") ? "" : item.getLabel(i)));
            tv_day.setBackgroundColor(item.getRequested(i) ? ContextCompat.getColor(context, R.color.holiday_pending_bg) : Color.TRANSPARENT);
            // Days of the neighbouring months that fill the first and last week are greyed.
            boolean inMonth = detailItem != null && item.getWorkDT(i).startsWith(detailItem.getTmYYMM());
            // A day with no detail also counts as outside the month and is greyed.
            tv_day.setTextColor(ContextCompat.getColor(context, inMonth ? R.color.holiday_day_text : R.color.holiday_other_month_text));
            // Passing null on days without detail also clears a listener left on a recycled row;
            // the dialog gets this adapter, which is its route back to the fragment through
            // doRefreshHolidayList.
            tv_day.setOnClickListener(detailItem == null ? null : v -> new HolidayDialog(context, this, detailItem).show());
        }
        return convertView;
    }

    private Week52_UserHolidayDetailItem getDetailItem(String workDT) {
        for (Week52_UserHolidayDetailItem detailItem : mDetailItems) {
            // Compared in raw form (false), the same form the week rows hold.
            if (detailItem.getWorkDT(false).equals(workDT))
                return detailItem;
        }
        return null;
    }

    public void doRefreshHolidayList() {
        // Delegates straight to the fragment; the adapter itself does not refetch or clear
        // anything.
        mFragment.doSearch();
    }

    public void addDetailItem(String tmYYMM, String swgID, String companyID, String tmDate, String workTypeCode, String workStateCode,
                              String holidayCode, String holidayName, String authID, String authHolidayCode, String authHolidayName,
                              String authHolidayDesc, String weekNum, String weekDay) {
        Week52_UserHolidayDetailItem item = new Week52_UserHolidayDetailItem();
        item.setTmYYMM(tmYYMM);
        item.setSwgID(swgID);
        item.setCompanyID(companyID);
        // tmDate becomes the day's workDT, the key that getView matches week cells against.
        item.setWorkDT(tmDate);
        item.setHolidayCode(holidayCode);
        item.setAuthID(authID);
        item.setAuthHolidayCode(authHolidayCode);
        item.setAuthHolidayDesc(authHolidayDesc);
        item.setWeekDay(weekDay);

        mDetailItems.add(item);
    }

    public void addItem(String tmDate1, String tmDate2, String tmDate3, String tmDate4, String tmDate5, String tmDate6, String tmDate7,
                        String label1, String label2, String label3, String label4, String label5, String label6, String label7,
                        boolean requested1, boolean requested2, boolean requested3, boolean requested4, boolean requested5,
                        boolean requested6, boolean requested7) {
        Week52_UserHolidayWeekItem item = new Week52_UserHolidayWeekItem();
        // Slots 1 to 7 map to DAY_IDS in order, so tmDate1 fills tv_day1.
        item.setWorkDT(1, tmDate1);
        item.setWorkDT(2, tmDate2);
        item.setWorkDT(3, tmDate3);
        item.setWorkDT(4, tmDate4);
        item.setWorkDT(5, tmDate5);
        item.setWorkDT(6, tmDate6);
        item.setWorkDT(7, tmDate7);
        item.setLabel(1, label1);
        item.setLabel(2, label2);
        item.setLabel(3, label3);
        item.setLabel(4, label4);
        item.setLabel(5, label5);
        item.setLabel(6, label6);
        item.setLabel(7, label7);
        item.setRequested(1, requested1);
        item.setRequested(2, requested2);
        item.setRequested(3, requested3);
        item.setRequested(4, requested4);
        item.setRequested(5, requested5);
        item.setRequested(6, requested6);
        item.setRequested(7, requested7);

        mItems.add(item);
    }
}
