/*
 * Backs a ListView of two-text statistic rows. addItem wraps a title and value into a
 * Week52_UserWorkStaticItem and appends it. getView binds the item at a position into a recycled
 * or newly inflated row, and clearItem empties the list without notifying the view.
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
 * Work statistics as title/value rows, shown in the order added.
 */
public class Week52_UserWorkStaticAdapter extends BaseAdapter {
    private final ArrayList<Week52_UserWorkStaticItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_UserWorkStaticItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflation happens only when there is no row to recycle. attachToRoot false leaves adding
        // the row to the ListView.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_work_static_listview, parent, false);
        }

        TextView tv_staticTitle = convertView.findViewById(R.id.tv_staticTitle);
        TextView tv_staticValue = convertView.findViewById(R.id.tv_staticValue);

        Week52_UserWorkStaticItem item = getItem(position);

        // Both texts are set on every bind, because a recycled row still holds the title and value
        // of the row it showed before.
        tv_staticTitle.setText(item.getStaticTitle());
        tv_staticValue.setText(item.getStaticValue());
        return convertView;
    }

    public void addItem(String title, String value) {
        Week52_UserWorkStaticItem item = new Week52_UserWorkStaticItem();
        item.setStaticTitle(title);
        item.setStaticValue(value);

        mItems.add(item);
    }
}
