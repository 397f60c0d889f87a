/*
 * Backs a ListView of title/value/icon rows. addItem wraps each triple in a
 * Week52_TitleValueIconItem and appends it, and getView binds the item at a position into a
 * recycled or newly inflated row. Positions double as item ids, and clearItem empties the list.
 * Nothing here calls notifyDataSetChanged, so whoever changes the list must tell the view.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;

/**
 * The user's profile as title/value rows; rows with an icon can be changed.
 */
public class Week52_UserProfileDetailAdapter extends BaseAdapter {
    private final ArrayList<Week52_TitleValueIconItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_TitleValueIconItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // A recycled row already holds the inflated layout, so only a null convertView is
        // inflated. attachToRoot false leaves adding the row to the ListView.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_user_profile_listview, parent, false);
        }

        TextView tv_title = convertView.findViewById(R.id.tv_detailTitle);
        TextView tv_value = convertView.findViewById(R.id.tv_detailValue);
        ImageView iv_icon = convertView.findViewById(R.id.iv_detailIcon);

        Week52_TitleValueIconItem item = getItem(position);

        tv_title.setText(item.getTitle());
        tv_value.setText(item.getValue());
        iv_icon.setImageDrawable(item.getIcon());
        // A null icon hides the image with GONE, so the row leaves no icon space. VISIBLE is set
        // in the other case because a recycled row keeps the visibility from its last bind.
        iv_icon.setVisibility(item.getIcon() == null ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void addItem(String title, String value, Drawable icon) {
        Week52_TitleValueIconItem item = new Week52_TitleValueIconItem();
        item.setTitle(title);
        item.setValue(value);
        item.setIcon(icon);

        mItems.add(item);
    }
}
