/*
 * Backs a list of time-slot rows, each with a name, start time, end time and duration. addItem
 * appends FlexChoiceTimeItem objects to an in-memory list, and getView binds them into rows. Only
 * the first row shows the label block. The times are formatted by the item's getters when a row is
 * bound, not when it is added. Callers must call notifyDataSetChanged after clearItem or addItem.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;

public class FlexChoiceTimeAdapter extends BaseAdapter {
    private final ArrayList<FlexChoiceTimeItem> mItems = new ArrayList<>();



    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public FlexChoiceTimeItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflates only without a recycled row. Otherwise the reused row's views are overwritten
        // below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.popup_choice_time_listitem, parent, false);
        }

        LinearLayout layout_label = (LinearLayout) convertView.findViewById(R.id.layout_label);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
        TextView tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
        TextView tv_durationTime = (TextView) convertView.findViewById(R.id.tv_durationTime);

        FlexChoiceTimeItem item = getItem(position);

        // Both branches are needed because rows are recycled. Without the GONE branch, a view
        // first built for row 0 and reused lower down would keep showing the label block.
        if(position == 0) {
            layout_label.setVisibility(View.VISIBLE);
        } else {
            layout_label.setVisibility(View.GONE);
        }

        tv_name.setText(item.getName());
        tv_startTime.setText(item.getStartTime());
        tv_endTime.setText(item.getEndTime());
        tv_durationTime.setText(item.getDurationTime());
        return convertView;
    }

    /**
     * Arguments are stored raw. A slot with start "s", end "e" and duration "d" shows the values
     * formatted by FlexChoiceTimeItem's getters.
     */
    public void addItem(String _name, String _startTime, String _endTime, String _duration){
        FlexChoiceTimeItem item = new FlexChoiceTimeItem();
        item.setName(_name);
        item.setStartTime(_startTime);
        item.setEndTime(_endTime);
        item.setDurationTime(_duration);

        mItems.add(item);
    }
}
