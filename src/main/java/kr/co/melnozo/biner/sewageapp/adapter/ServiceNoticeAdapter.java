/*
 * Backs a list of service notice rows. addItem builds ServiceNoticeItem objects into an in-memory
 * list, and getView shows each one's icon, write date and title. The contents are stored but left
 * out of the row. Callers must call notifyDataSetChanged after clearItem or addItem.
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

public class ServiceNoticeAdapter extends BaseAdapter {
    private final ArrayList<ServiceNoticeItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public ServiceNoticeItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflates only when no recycled row is handed in. The icon and both texts are set again
        // for every position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_service_notice_listview, parent, false);
        }

        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_img);
        TextView tv_writedt = (TextView) convertView.findViewById(R.id.tv_writedt);
        TextView tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);

        ServiceNoticeItem item = getItem(position);

        ivIcon.setImageDrawable(item.getIcon());
        tv_writedt.setText(item.getWriteDT());
        // The title is shown in the view named for contents. The full contents remain available
        // through getItem.
        tv_contents.setText(item.getTitle());
        return convertView;
    }

    public void addItem(Drawable icon, String title, String writeDT, String contents){
        ServiceNoticeItem item = new ServiceNoticeItem();
        item.setIcon(icon);
        item.setTitle(title);
        item.setWriteDT(writeDT);
        item.setContents(contents);

        mItems.add(item);
    }
}
