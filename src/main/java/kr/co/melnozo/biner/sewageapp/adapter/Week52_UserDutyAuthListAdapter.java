/*
 * Backs a list of requests. addItem turns eleven strings into a Week52_UserDutyAuthListItem, and
 * getView shows four texts derived from it in a recycled row. The date, time and 신청/변경 label are
 * formatted in the item getters, so malformed data fails while the row is drawn, not when it is
 * added.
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

public class Week52_UserDutyAuthListAdapter extends BaseAdapter {
    private final ArrayList<Week52_UserDutyAuthListItem> mItems = new ArrayList<Week52_UserDutyAuthListItem>();

    public Week52_UserDutyAuthListAdapter() {
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public Week52_UserDutyAuthListItem getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is reused when present; every text is overwritten, so no stale value
        // remains.
        View view = convertView;

        final Context context = parent.getContext();
        if(view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_week52_userdutyauthlist_listview, parent, false);
        }

        TextView authDatetime = view.findViewById(R.id.tv_userDutyAuthReqDT);
        TextView authEmpName = view.findViewById(R.id.tv_userDutyAuthName);
        TextView authType = view.findViewById(R.id.tv_userDutyAuthType);
        TextView authState = view.findViewById(R.id.tv_userDutyAuthState);

        final Week52_UserDutyAuthListItem item = getItem(position);
        // The item getters return forms such as 1234-56-78 and 12:34:56, joined here by a space.
        authDatetime.setText(item.getAuthReqDT() + " " + item.getAuthReqTime());
        authEmpName.setText(item.getEmpName());
        // Shows, for example, "name (신청)" for gu R and "name (변경)" for any other gu.
        authType.setText(item.getAuthTypeName() + " (" + item.getAuthGu() + ")");
        authState.setText(item.getAuthStateName());


        return view;
    }

    /**
     * All parameters are Strings, so a swapped argument still compiles; the order must match the
     * setters below. Phone, type code, idSWG and state code are stored but not displayed.
     */
    public void addItem(final String authID, final String authReqDT, final String authReqTime, final String authEmpHP, final String authEmpName, final String authTypeName, final String authType, final String authGu
            , final String authIdSWG, final String authState, final String authStateName) {
        final Week52_UserDutyAuthListItem item = new Week52_UserDutyAuthListItem();
        item.setAuthID(authID);
        item.setAuthReqDT(authReqDT);
        item.setAuthReqTime(authReqTime);
        item.setEmpHP(authEmpHP);
        item.setEmpName(authEmpName);
        item.setAuthTypeName(authTypeName);
        item.setAuthType(authType);
        item.setAuthGu(authGu);
        item.setIdSWG(authIdSWG);
        item.setAuthState(authState);
        item.setAuthStateName(authStateName);

        mItems.add(item);
    }
}
