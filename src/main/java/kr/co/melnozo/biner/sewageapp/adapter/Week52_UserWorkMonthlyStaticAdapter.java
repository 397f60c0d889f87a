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
 * Monthly totals of a year, one row per month. Uses the weekly totals row and item; the month goes
 * in the week name.
 */
public class Week52_UserWorkMonthlyStaticAdapter extends BaseAdapter {
    private final ArrayList<Week52_UserWorkWeeklyStaticItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_UserWorkWeeklyStaticItem getItem(int position) {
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
            convertView = inflater.inflate(R.layout.fragment_week52_weekly_static_listview, parent, false);
        }

        TextView tvMonthWeek = convertView.findViewById(R.id.tv_monthWeek);
        TextView tvWorkTime = convertView.findViewById(R.id.tv_workTime);
        TextView tvOverTime = convertView.findViewById(R.id.tv_overTime);

        Week52_UserWorkWeeklyStaticItem item = getItem(position);

        tvMonthWeek.setText(item.getWeekName());
        tvWorkTime.setText(item.getWorkTime());
        tvOverTime.setText("(" + item.getOverTime() + ")");
        return convertView;
    }

    public void addItem(String workYYMM, String workTime, String overTime) {
        Week52_UserWorkWeeklyStaticItem item = new Week52_UserWorkWeeklyStaticItem();
        item.setWeekName(workYYMM);
        item.setWorkTime(workTime);
        item.setOverTime(overTime);

        mItems.add(item);
    }
}
