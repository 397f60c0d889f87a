/*
 * Feeds a list view with commute sites: addItem stores eight strings in a Week52_CommuteSiteItem,
 * and getView shows each site's name, area name and address in a recycled or newly inflated row.
 * Coordinates, IDs and codes are kept on the items for getItem but not displayed, and neither
 * addItem nor clearItem notifies the list view.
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
 * Commute sites, one row each with name, area and address.
 */
public class Week52_CommuteSiteAdapter extends BaseAdapter {
    private final ArrayList<Week52_CommuteSiteItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_CommuteSiteItem getItem(int position) {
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
            // A row is inflated only when the list offers no view to reuse; otherwise the old
            // row's three text views are overwritten.
            convertView = inflater.inflate(R.layout.fragment_week52_commute_site_listview, parent, false);
        }

        TextView tv_siteName = convertView.findViewById(R.id.tv_commuteSiteName);
        TextView tv_areaName = convertView.findViewById(R.id.tv_commuteSiteAreaName);
        TextView tv_addr = convertView.findViewById(R.id.tv_commuteSiteAddr);

        Week52_CommuteSiteItem item = getItem(position);

        tv_siteName.setText(item.getCommuteSiteName());
        tv_areaName.setText(item.getCommuteSiteAreaName());
        tv_addr.setText(item.getCommuteSiteAddr());
        return convertView;
    }

    /**
     * The argument order (ID, name, latitude, longitude, address, area name, area code, commute
     * ID) differs from the item's field order, so callers must follow this signature, not the
     * item.
     */
    public void addItem(String siteID, String siteName, String latitude, String longitude, String addr, String areaName, String areaCode, String officeCommuteID) {
        Week52_CommuteSiteItem item = new Week52_CommuteSiteItem();
        item.setCommuteSiteID(siteID);
        item.setCommuteSiteName(siteName);
        item.setCommuteSiteLatitude(latitude);
        item.setCommuteSiteLongitude(longitude);
        item.setCommuteSiteAddr(addr);
        item.setCommuteSiteAreaName(areaName);
        item.setCommuteSiteAreaCode(areaCode);
        item.setOfficeCommuteID(officeCommuteID);

        mItems.add(item);
    }
}
