/*
 * Feeds a list view with leave requests: addItem stores eight strings in a
 * Week52_UserDutyAuthListItem, and getView fills a recycled or newly inflated row with the request
 * time, leave name, formatted leave date and state name. Like the other list adapters here,
 * neither addItem nor clearItem notifies the list view.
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
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;

/**
 * The user's leave requests of a year, shown in the request list row: request time, leave name,
 * leave date and state.
 */
public class Week52_AuthHolidaySubDetailAdapter extends BaseAdapter {
    private final ArrayList<Week52_UserDutyAuthListItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_UserDutyAuthListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across clearItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_week52_userdutyauthlist_listview, parent, false);
        }

        TextView authDatetime = convertView.findViewById(R.id.tv_userDutyAuthReqDT);
        TextView holidayName = convertView.findViewById(R.id.tv_userDutyAuthName);
        TextView holidayDT = convertView.findViewById(R.id.tv_userDutyAuthType);
        TextView authState = convertView.findViewById(R.id.tv_userDutyAuthState);

        Week52_UserDutyAuthListItem item = getItem(position);

        // Date and time are joined with one space; by Java string concatenation a null part prints
        // as "null".
        authDatetime.setText(item.getAuthReqDT() + " " + item.getAuthReqTime());
        holidayName.setText(item.getHolidayName());
        // The leave date goes through ObjectUtils.getDateFormat, the same helper
        // Week52_UserHolidayDetailItem uses for its display date.
        holidayDT.setText(ObjectUtils.getDateFormat(item.getHolidayDT()));
        authState.setText(item.getAuthStateName());
        return convertView;
    }

    /**
     * The request ID, idSWG and state code are stored but not shown; the row uses the state name,
     * and the rest stays readable through getItem.
     */
    public void addItem(String authID, String authReqDT, String authReqTime, String holidayDT, String holidayName, String idSWG, String authState, String authStateName) {
        Week52_UserDutyAuthListItem item = new Week52_UserDutyAuthListItem();
        item.setAuthID(authID);
        item.setAuthReqDT(authReqDT);
        item.setAuthReqTime(authReqTime);
        item.setHolidayDT(holidayDT);
        item.setHolidayName(holidayName);
        item.setIdSWG(idSWG);
        item.setAuthState(authState);
        item.setAuthStateName(authStateName);

        mItems.add(item);
    }
}
