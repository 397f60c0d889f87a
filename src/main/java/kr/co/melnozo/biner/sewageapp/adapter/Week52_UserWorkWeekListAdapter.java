/*
 * Backs a ListView of per-day work rows. Callers fill the list with addItem, and the list view
 * then calls getCount, getItem and getView to draw each row from the
 * fragment_week52_weeklist_listview layout. getView inflates a row only when no recycled view is
 * passed in. It copies the item's five time strings into the row's TextViews and sets a background
 * colour chosen by row position. clearItem empties the list so the same adapter can be filled
 * again.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;

public class Week52_UserWorkWeekListAdapter extends BaseAdapter {
    /**
     * Sole store of rows. Its order is the display order, and position indexes into it directly.
     */
    private final ArrayList<Week52_UserWorkWeekListItem> mItems = new ArrayList<Week52_UserWorkWeekListItem>();

    @Override
    public int getCount() {
        return mItems.size();
    }
    @Override
    public Week52_UserWorkWeekListItem getItem(int position) {
        return mItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row index doubles as its id, so an id stays tied to an item only while the list is
        // not reordered or cleared.
        return position;
    }

    /**
     * Only empties the backing list.
     */
    public void clearItem() {
        mItems.clear();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is taken from the parent's context, so the row picks up that context's
        // theme.
        Context context = parent.getContext();
        View rowView = convertView;

        // convertView is null when the list has no row to recycle. Otherwise the existing view is
        // reused, and only its texts and colour are overwritten below.
        if (rowView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.fragment_week52_weeklist_listview, parent, false);
        }

        TextView tvWorkDT = (TextView) rowView.findViewById(R.id.tv_workDT);
        TextView tvWorkTime = (TextView) rowView.findViewById(R.id.tv_workTime);
        TextView tvNightShiftTime = (TextView) rowView.findViewById(R.id.tv_nightShiftTime);
        TextView tvRealWorkTime = (TextView) rowView.findViewById(R.id.tv_realWorkTime);
        TextView tvOverTime = (TextView) rowView.findViewById(R.id.tv_overTime);

        Week52_UserWorkWeekListItem listViewItem = getItem(position);

        tvWorkDT.setText(listViewItem.getWorkDate());
        tvWorkTime.setText(listViewItem.getWorkTime());
        tvNightShiftTime.setText(listViewItem.getNightShiftTime());
        tvRealWorkTime.setText(listViewItem.getRealWorkTime());
        tvOverTime.setText(listViewItem.getOverTime());

        // Every branch sets a colour because a recycled row keeps the background from its last
        // use. Only index 7, the eighth row, gets an orange tint at alpha 240 of 255. Indexes 0
        // and 6, and every other row, are reset to fully transparent.
        if (position == 0 || position == 6) {
            int color = Color.argb(0, 0, 0, 0);
            rowView.setBackgroundColor(color);
        } else if (position == 7) {
            int color = Color.argb(240, 253, 201, 130);
            rowView.setBackgroundColor(color);
        } else {
            int color = Color.argb(0, 0, 0, 0);
            rowView.setBackgroundColor(color);
        }

        return rowView;
    }
    /**
     * The parameters list overTime before realWorkTime, which differs from the order of the setter
     * calls below. Callers must pass arguments in this signature order.
     */
    public void addItem(String workDate, String workTime, String nightShiftTime, String overTime, String realWorkTime) {
        Week52_UserWorkWeekListItem addInfo = new Week52_UserWorkWeekListItem();

        addInfo.setWorkDate(workDate);
        addInfo.setWorkTime(workTime);
        addInfo.setNightShiftTime(nightShiftTime);
        addInfo.setRealWorkTime(realWorkTime);
        addInfo.setOverTime(overTime);
        mItems.add(addInfo);
    }
}
