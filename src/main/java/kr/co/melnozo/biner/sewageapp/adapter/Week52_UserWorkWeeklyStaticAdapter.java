/*
 * Feeds a ListView of weekly summary rows built from the fragment_week52_weekly_static_listview
 * layout. addItem builds a Week52_UserWorkWeeklyStaticItem from four strings and appends it.
 * getView later reads the week name, work time and overtime of the item at each position into
 * three TextViews, wrapping the overtime in parentheses.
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

public class Week52_UserWorkWeeklyStaticAdapter extends BaseAdapter {
    /**
     * List order is display order, and getItem and getItemId index it by position.
     */
    private final ArrayList<Week52_UserWorkWeeklyStaticItem> mItems = new ArrayList<Week52_UserWorkWeeklyStaticItem>();

    @Override
    public int getCount() {
        return mItems.size();
    }
    @Override
    public Week52_UserWorkWeeklyStaticItem getItem(int position) {
        return mItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearItem() {
        mItems.clear();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View rowView = convertView;

        // A row is inflated only when the list supplies no recycled one. A reused row just has its
        // three texts overwritten.
        if (rowView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.fragment_week52_weekly_static_listview, parent, false);
        }

        TextView tvMonthWeek = (TextView) rowView.findViewById(R.id.tv_monthWeek);
        TextView tvWorkTime = (TextView) rowView.findViewById(R.id.tv_workTime);
        TextView tvOverTime = (TextView) rowView.findViewById(R.id.tv_overTime);

        Week52_UserWorkWeeklyStaticItem listViewItem = getItem(position);

        tvMonthWeek.setText(listViewItem.getWeekName());
        tvWorkTime.setText(listViewItem.getWorkTime());
        // For example, an overtime of "2:30" shows as "(2:30)", and a null overtime shows as
        // "(null)" through string concatenation.
        tvOverTime.setText("(" + listViewItem.getOverTime() + ")");

        return rowView;
    }
    /**
     * weekNum is stored in the item, but no TextView in getView shows it.
     */
    public void addItem(String weekName, String weekNum, String workTime, String overTime) {
        Week52_UserWorkWeeklyStaticItem addInfo = new Week52_UserWorkWeeklyStaticItem();

        addInfo.setWeekName(weekName);
        addInfo.setWeekNum(weekNum);
        addInfo.setWorkTime(workTime);
        addInfo.setOverTime(overTime);

        mItems.add(addInfo);
    }
}
