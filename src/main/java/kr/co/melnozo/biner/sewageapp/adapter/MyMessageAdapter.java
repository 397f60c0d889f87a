/*
 * Backs a list of message rows. addItem builds MyMessageItem objects into an in-memory list, and
 * getView shows each one's title, read-status label and date. The id and contents are stored but
 * not shown in the row; callers reach them through getItem. Callers must call notifyDataSetChanged
 * after clearItem or addItem.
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

public class MyMessageAdapter extends BaseAdapter {
    private final ArrayList<MyMessageItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public MyMessageItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflates only without a recycled row. Each bind resets all three text views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_mymessage_listview, parent, false);
        }

        TextView tv_msgTitle = (TextView) convertView.findViewById(R.id.tv_msgTitle);
        TextView tv_msgConfirm = (TextView) convertView.findViewById(R.id.tv_msgConfirm);
        TextView tv_msgDT = (TextView) convertView.findViewById(R.id.tv_msgDT);

        MyMessageItem item = getItem(position);

        tv_msgTitle.setText(item.getMsgTitle());
        // Shows the label derived in setMsgConfirm, not the raw flag.
        tv_msgConfirm.setText(item.getConfirmName());
        tv_msgDT.setText(item.getMsgDT());

        return convertView;
    }

    /**
     * confirm must not be null: setMsgConfirm calls equals on it, so a null would throw
     * NullPointerException here.
     */
    public void addItem(String id, String title, String contents, String confirm, String dt){
        MyMessageItem item = new MyMessageItem();
        item.setID(id);
        item.setMsgTitle(title);
        item.setMsgContents(contents);
        item.setMsgConfirm(confirm);
        item.setMsgDT(dt);

        mItems.add(item);
    }
}
