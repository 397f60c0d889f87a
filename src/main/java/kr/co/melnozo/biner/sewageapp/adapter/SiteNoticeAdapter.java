/*
 * Feeds a list view with site records: addItem wraps eight strings in a SiteNoticeItem and appends
 * it, getView fills a recycled or newly inflated row with the name and three formatted readings,
 * and clearItem empties the list. Neither addItem nor clearItem calls notifyDataSetChanged, so the
 * list view only shows a change after the caller does.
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
 * Daily site records, one row per site with its three readings.
 */
public class SiteNoticeAdapter extends BaseAdapter {
    private final ArrayList<SiteNoticeItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public SiteNoticeItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a record and changes
        // meaning after clearItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; attachToRoot is false
            // because the list view adds the row itself.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_site_notice_listview, parent, false);
        }

        TextView tv_siteName = convertView.findViewById(R.id.tv_siteName);
        TextView tv_power = convertView.findViewById(R.id.tv_power);
        TextView tv_over = convertView.findViewById(R.id.tv_over);
        TextView tv_flow = convertView.findViewById(R.id.tv_flow);

        SiteNoticeItem item = getItem(position);

        tv_siteName.setText(item.getSiteName());
        tv_power.setText(context.getString(R.string.sitenotice_row_power, item.getPower()));
        tv_over.setText(context.getString(R.string.sitenotice_row_over, item.getOver()));
        tv_flow.setText(context.getString(R.string.sitenotice_row_flow, item.getFlow()));
        return convertView;
    }

    /**
     * All eight values are stored, but the row shows only the site name and the three readings;
     * the rest stays reachable through getItem.
     */
    public void addItem(String noticeID, String noticeDT, String siteID, String siteName, String power, String over, String flow, String desc) {
        SiteNoticeItem item = new SiteNoticeItem();
        item.setID(noticeID);
        item.setNoticeDT(noticeDT);
        item.setSiteID(siteID);
        item.setSiteName(siteName);
        item.setPower(power);
        item.setOver(over);
        item.setFlow(flow);
        item.setDesc(desc);

        mItems.add(item);
    }
}
