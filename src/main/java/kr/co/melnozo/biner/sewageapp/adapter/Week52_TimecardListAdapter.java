/*
 * Backs a list view of timecard rows. addItem packs thirty-five strings into a
 * Week52_TimecardListItem and appends it to an in-memory list. The list calls getView for each
 * visible position, and getView inflates or reuses a row layout and copies that item's values into
 * thirty-five TextViews. Each row has seven columns in five groups, and column n of every group is
 * read with index n, so addItem's argument order decides where each value appears. Neither
 * clearItem nor addItem notifies attached views.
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

public class Week52_TimecardListAdapter extends BaseAdapter {
    /**
     * Sole store of rows; a list position is both the index into it and, through getItemId, the
     * row ID.
     */
    private final ArrayList<Week52_TimecardListItem> mItems = new ArrayList<>();

    public Week52_TimecardListAdapter() {
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Week52_TimecardListItem getItem(int position) {
        // Delegates to ArrayList.get, so a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so after clearItem and re-adding, the same ID can refer to a
        // different row.
        return position;
    }

    public void clearItem() {
        // Only the backing list is emptied; no change notification is sent from here, so
        // refreshing an attached list is left to the caller.
        mItems.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this method returned earlier that the list is recycling,
        // so it already has the inflated layout and only its texts need resetting.
        View itemLayout = convertView;
        Context context = parent.getContext();

        if (itemLayout == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list attaches the returned row itself, and an
            // AdapterView parent does not support addView, so attaching here would throw. Passing
            // parent still lets the layout's own layout parameters apply.
            itemLayout = inflater.inflate(R.layout.fragment_week52_main_timecard_listview, parent, false);
        }

        // The thirty-five views are looked up again on every call, recycled or not; every ID must
        // exist in the row layout, or the setText calls below throw NullPointerException.
        final TextView txtWeekNum1 = itemLayout.findViewById(R.id.txtWeekNum1);
        final TextView txtWeekNum2 = itemLayout.findViewById(R.id.txtWeekNum2);
        final TextView txtWeekNum3 = itemLayout.findViewById(R.id.txtWeekNum3);
        final TextView txtWeekNum4 = itemLayout.findViewById(R.id.txtWeekNum4);
        final TextView txtWeekNum5 = itemLayout.findViewById(R.id.txtWeekNum5);
        final TextView txtWeekNum6 = itemLayout.findViewById(R.id.txtWeekNum6);
        final TextView txtWeekNum7 = itemLayout.findViewById(R.id.txtWeekNum7);
        final TextView txtWorkTime1 = itemLayout.findViewById(R.id.txtWorkTime1);
        final TextView txtWorkTime2 = itemLayout.findViewById(R.id.txtWorkTime2);
        final TextView txtWorkTime3 = itemLayout.findViewById(R.id.txtWorkTime3);
        final TextView txtWorkTime4 = itemLayout.findViewById(R.id.txtWorkTime4);
        final TextView txtWorkTime5 = itemLayout.findViewById(R.id.txtWorkTime5);
        final TextView txtWorkTime6 = itemLayout.findViewById(R.id.txtWorkTime6);
        final TextView txtWorkTime7 = itemLayout.findViewById(R.id.txtWorkTime7);
        final TextView txtOverNum1 = itemLayout.findViewById(R.id.txtOverNum1);
        final TextView txtOverNum2 = itemLayout.findViewById(R.id.txtOverNum2);
        final TextView txtOverNum3 = itemLayout.findViewById(R.id.txtOverNum3);
        final TextView txtOverNum4 = itemLayout.findViewById(R.id.txtOverNum4);
        final TextView txtOverNum5 = itemLayout.findViewById(R.id.txtOverNum5);
        final TextView txtOverNum6 = itemLayout.findViewById(R.id.txtOverNum6);
        final TextView txtOverNum7 = itemLayout.findViewById(R.id.txtOverNum7);
        final TextView txtNightShiftNum1 = itemLayout.findViewById(R.id.txtNightShiftNum1);
        final TextView txtNightShiftNum2 = itemLayout.findViewById(R.id.txtNightShiftNum2);
        final TextView txtNightShiftNum3 = itemLayout.findViewById(R.id.txtNightShiftNum3);
        final TextView txtNightShiftNum4 = itemLayout.findViewById(R.id.txtNightShiftNum4);
        final TextView txtNightShiftNum5 = itemLayout.findViewById(R.id.txtNightShiftNum5);
        final TextView txtNightShiftNum6 = itemLayout.findViewById(R.id.txtNightShiftNum6);
        final TextView txtNightShiftNum7 = itemLayout.findViewById(R.id.txtNightShiftNum7);
        final TextView txtRealWorkNum1 = itemLayout.findViewById(R.id.txtRealWorkNum1);
        final TextView txtRealWorkNum2 = itemLayout.findViewById(R.id.txtRealWorkNum2);
        final TextView txtRealWorkNum3 = itemLayout.findViewById(R.id.txtRealWorkNum3);
        final TextView txtRealWorkNum4 = itemLayout.findViewById(R.id.txtRealWorkNum4);
        final TextView txtRealWorkNum5 = itemLayout.findViewById(R.id.txtRealWorkNum5);
        final TextView txtRealWorkNum6 = itemLayout.findViewById(R.id.txtRealWorkNum6);
        final TextView txtRealWorkNum7 = itemLayout.findViewById(R.id.txtRealWorkNum7);


        // Every one of the thirty-five texts is set below, so a recycled row keeps no value from
        // its previous position.
        final Week52_TimecardListItem item = getItem(position);

        // Index n feeds the view ending in n: for an item added with weekNum3 = "W3",
        // getWeekNum(3) returns "W3" and txtWeekNum3 shows it.
        txtWeekNum1.setText(item.getWeekNum(1));
        txtWeekNum2.setText(item.getWeekNum(2));
        txtWeekNum3.setText(item.getWeekNum(3));
        txtWeekNum4.setText(item.getWeekNum(4));
        txtWeekNum5.setText(item.getWeekNum(5));
        txtWeekNum6.setText(item.getWeekNum(6));
        txtWeekNum7.setText(item.getWeekNum(7));
        txtWorkTime1.setText(item.getWorkTime(1));
        txtWorkTime2.setText(item.getWorkTime(2));
        txtWorkTime3.setText(item.getWorkTime(3));
        txtWorkTime4.setText(item.getWorkTime(4));
        txtWorkTime5.setText(item.getWorkTime(5));
        txtWorkTime6.setText(item.getWorkTime(6));
        txtWorkTime7.setText(item.getWorkTime(7));
        txtOverNum1.setText(item.getOverNum(1));
        txtOverNum2.setText(item.getOverNum(2));
        txtOverNum3.setText(item.getOverNum(3));
        txtOverNum4.setText(item.getOverNum(4));
        txtOverNum5.setText(item.getOverNum(5));
        txtOverNum6.setText(item.getOverNum(6));
        txtOverNum7.setText(item.getOverNum(7));
        txtNightShiftNum1.setText(item.getNightShiftNum(1));
        txtNightShiftNum2.setText(item.getNightShiftNum(2));
        txtNightShiftNum3.setText(item.getNightShiftNum(3));
        txtNightShiftNum4.setText(item.getNightShiftNum(4));
        txtNightShiftNum5.setText(item.getNightShiftNum(5));
        txtNightShiftNum6.setText(item.getNightShiftNum(6));
        txtNightShiftNum7.setText(item.getNightShiftNum(7));
        txtRealWorkNum1.setText(item.getRealWorkNum(1));
        txtRealWorkNum2.setText(item.getRealWorkNum(2));
        txtRealWorkNum3.setText(item.getRealWorkNum(3));
        txtRealWorkNum4.setText(item.getRealWorkNum(4));
        txtRealWorkNum5.setText(item.getRealWorkNum(5));
        txtRealWorkNum6.setText(item.getRealWorkNum(6));
        txtRealWorkNum7.setText(item.getRealWorkNum(7));


        // This is the same object as convertView when one was supplied.
        return itemLayout;
    }

    /**
     * Arguments are positional: seven week values, then seven work times, seven over values, seven
     * night-shift values and seven real-work values. Passing a group out of order shifts it into
     * the wrong row of TextViews with no error.
     */
    public void addItem(String weekNum1, String weekNum2, String weekNum3, String weekNum4,
                        String weekNum5, String weekNum6, String weekNum7, String workTime1,
                        String workTime2, String workTime3, String workTime4, String workTime5,
                        String workTime6, String workTime7, String overNum1, String overNum2,
                        String overNum3, String overNum4, String overNum5, String overNum6,
                        String overNum7, String nightShiftNum1, String nightShiftNum2,
                        String nightShiftNum3, String nightShiftNum4, String nightShiftNum5,
                        String nightShiftNum6, String nightShiftNum7, String realWorkNum1,
                        String realWorkNum2, String realWorkNum3, String realWorkNum4,
                        String realWorkNum5, String realWorkNum6, String realWorkNum7) {
        // A fresh item per call, so rows never share state; its fields start null until the
        // setters below run.
        Week52_TimecardListItem item = new Week52_TimecardListItem();

        item.setWeekNum(1, weekNum1);
        item.setWeekNum(2, weekNum2);
        item.setWeekNum(3, weekNum3);
        item.setWeekNum(4, weekNum4);
        item.setWeekNum(5, weekNum5);
        item.setWeekNum(6, weekNum6);
        item.setWeekNum(7, weekNum7);
        item.setWorkTime(1, workTime1);
        item.setWorkTime(2, workTime2);
        item.setWorkTime(3, workTime3);
        item.setWorkTime(4, workTime4);
        item.setWorkTime(5, workTime5);
        item.setWorkTime(6, workTime6);
        item.setWorkTime(7, workTime7);
        item.setOverNum(1, overNum1);
        item.setOverNum(2, overNum2);
        item.setOverNum(3, overNum3);
        item.setOverNum(4, overNum4);
        item.setOverNum(5, overNum5);
        item.setOverNum(6, overNum6);
        item.setOverNum(7, overNum7);
        item.setNightShiftNum(1, nightShiftNum1);
        item.setNightShiftNum(2, nightShiftNum2);
        item.setNightShiftNum(3, nightShiftNum3);
        item.setNightShiftNum(4, nightShiftNum4);
        item.setNightShiftNum(5, nightShiftNum5);
        item.setNightShiftNum(6, nightShiftNum6);
        item.setNightShiftNum(7, nightShiftNum7);
        // realWorkNum values land in the item's realWorkTime fields, which getRealWorkNum reads
        // back for the txtRealWorkNum views.
        item.setRealWorkNum(1, realWorkNum1);
        item.setRealWorkNum(2, realWorkNum2);
        item.setRealWorkNum(3, realWorkNum3);
        item.setRealWorkNum(4, realWorkNum4);
        item.setRealWorkNum(5, realWorkNum5);
        item.setRealWorkNum(6, realWorkNum6);
        item.setRealWorkNum(7, realWorkNum7);


        // The item is appended at the end, so the new row's position is the old getCount().
        // Nothing is deduplicated, and adding the same values twice gives two rows.
        mItems.add(item);
    }
}
