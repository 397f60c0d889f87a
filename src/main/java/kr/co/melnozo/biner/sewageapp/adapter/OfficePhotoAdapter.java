/*
 * Backs a list of site photo rows. addItem builds OfficePhotoItem objects into an in-memory list.
 * getView shows each site's name with its method and tone, plus a registration date that the item
 * reformats when read. The id is kept for callers through getItem. Callers must call
 * notifyDataSetChanged after changes.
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

public class OfficePhotoAdapter extends BaseAdapter {
    private final ArrayList<OfficePhotoItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public OfficePhotoItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflates only without a recycled row. Both texts are rewritten on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_office_photo_listview, parent, false);
        }

        TextView tv_siteName = (TextView) convertView.findViewById(R.id.tv_siteName);
        TextView tv_regDT = (TextView) convertView.findViewById(R.id.tv_regDT);

        OfficePhotoItem item = getItem(position);

        // Name N, method M and tone T render as N (M/T). A null field prints as the text null.
        tv_siteName.setText(item.getSiteName() + " (" + item.getSiteMethod() + "/" + item.getSiteTone() + ")");
        // getRegDT slices the stored string, so a registration date shorter than eight characters
        // throws here while the row is being bound.
        tv_regDT.setText(item.getRegDT());

        return convertView;
    }

    public void addItem(String id, String siteName, String siteMethod, String siteTone, String regDT){
        OfficePhotoItem item = new OfficePhotoItem();
        item.setID(id);
        item.setSiteMethod(siteMethod);
        item.setSiteTone(siteTone);
        item.setSiteName(siteName);
        item.setRegDT(regDT);
        mItems.add(item);
    }
}
