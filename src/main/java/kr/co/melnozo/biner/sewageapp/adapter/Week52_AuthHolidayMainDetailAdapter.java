/*
 * Feeds a list view with annual leave summaries: addItem stores fifteen strings, the total, used
 * and available counts plus twelve monthly counts, in a Week52_AuthHolidayMainDetailItem, and
 * getView writes them into a recycled or newly inflated row through format resources. The monthly
 * cells are tied to months only by the order of MONTH_IDS, and neither addItem nor clearItem
 * notifies the list view.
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

/**
 * Annual leave summary, one row: total, used and available days and the days used in each month.
 */
public class Week52_AuthHolidayMainDetailAdapter extends BaseAdapter {
    /**
     * Index m-1 holds the cell for month m, so month 3 goes to MONTH_IDS[2], txtMonth3; reordering
     * the array moves counts into the wrong cells.
     */
    private static final int[] MONTH_IDS = {R.id.txtMonth1, R.id.txtMonth2, R.id.txtMonth3, R.id.txtMonth4, R.id.txtMonth5, R.id.txtMonth6,
            R.id.txtMonth7, R.id.txtMonth8, R.id.txtMonth9, R.id.txtMonth10, R.id.txtMonth11, R.id.txtMonth12};

    private final ArrayList<Week52_AuthHolidayMainDetailItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_AuthHolidayMainDetailItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not tied to a particular summary.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_auth_holiday_main_listview, parent, false);
        }

        TextView txtTotalCnt = convertView.findViewById(R.id.txtTotalCnt);
        TextView txtUsedCnt = convertView.findViewById(R.id.txtUsedCnt);
        TextView txtAvailCnt = convertView.findViewById(R.id.txtAvailCnt);

        Week52_AuthHolidayMainDetailItem item = getItem(position);

        txtTotalCnt.setText(context.getString(R.string.authholiday_total_cnt, item.getTotalCnt()));
        txtUsedCnt.setText(context.getString(R.string.authholiday_used_cnt, item.getUsedCnt()));
        txtAvailCnt.setText(context.getString(R.string.authholiday_avail_cnt, item.getAvailCnt()));
        // Months run 1 to 12 to match the item's slots; each cell gets the month number and its
        // count as two format arguments, e.g. month 3 with count "2" goes through
        // authholiday_month_cnt as (3, "2").
        for (int month = 1; month <= 12; month++) {
            TextView txtMonth = convertView.findViewById(MONTH_IDS[month - 1]);
            txtMonth.setText(context.getString(R.string.authholiday_month_cnt, month, item.getMonthCnt(month)));
        }
        return convertView;
    }

    /**
     * The arguments jan to dec fill slots 1 to 12 in that order, so the caller must pass the
     * months in calendar order.
     */
    public void addItem(String totalAnnualCnt, String usedAnnualCnt, String availAnnualCnt, String jan, String feb, String mar,
                        String apr, String may, String jun, String jul, String aug, String sep, String oct, String nov, String dec) {
        Week52_AuthHolidayMainDetailItem item = new Week52_AuthHolidayMainDetailItem();
        item.setTotalCnt(totalAnnualCnt);
        item.setUsedCnt(usedAnnualCnt);
        item.setAvailCnt(availAnnualCnt);
        item.setMonthCnt(1, jan);
        item.setMonthCnt(2, feb);
        item.setMonthCnt(3, mar);
        item.setMonthCnt(4, apr);
        item.setMonthCnt(5, may);
        item.setMonthCnt(6, jun);
        item.setMonthCnt(7, jul);
        item.setMonthCnt(8, aug);
        item.setMonthCnt(9, sep);
        item.setMonthCnt(10, oct);
        item.setMonthCnt(11, nov);
        item.setMonthCnt(12, dec);

        mItems.add(item);
    }
}
