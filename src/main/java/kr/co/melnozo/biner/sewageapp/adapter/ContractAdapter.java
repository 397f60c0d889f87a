/*
 * Backs a list of contact rows. addItem builds ContractItem objects into an in-memory list, and
 * getView binds each one to a row showing region with office, and contact name with phone number.
 * Tapping a row's icon opens the phone dialer with that row's number. Neither clearItem nor
 * addItem calls notifyDataSetChanged, so the caller must call it after changing items.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.melnozo.biner.sewageapp.R;

public class ContractAdapter extends BaseAdapter {
    private final ArrayList<ContractItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    @Override
    public ContractItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Inflates only when the list has no recycled row to hand back. A reused row keeps its old
        // contents, so every view below is set again for each position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_contract_listview, parent, false);
        }

        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.tv_contract_icon);
        // The position is stored in the tag on every bind, and the listener reads it back at tap
        // time. A recycled icon therefore dials the row it now shows, not the row it was first
        // built for.
        ivIcon.setTag(position);
        ivIcon.setOnClickListener(view -> {
            String val = "tel:" + mItems.get((Integer) view.getTag()).getContractTel();
            // ACTION_DIAL opens the dialer with the number filled in but places no call. For a
            // stored number 0123, the URI is tel:0123.
            Intent intent = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse(val));
            // The activity is started from the application context, which is not an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that case.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.getApplicationContext().startActivity(intent);
        });

        TextView tv_region = (TextView) convertView.findViewById(R.id.tv_region);
        TextView tv_contract = (TextView) convertView.findViewById(R.id.tv_contract);

        ContractItem item = getItem(position);

        ivIcon.setImageDrawable(item.getIcon());
        // Region R and office O render as R(O). String concatenation prints a null field as the
        // text null.
        tv_region.setText(item.getRegion() + "(" +  item.getOfficeName() + ")");
        tv_contract.setText(item.getContractName() + "\n(" + item.getContractTel() + ")");

        return convertView;
    }

    /**
     * Arguments map by position: office name, region, contact name, phone number, position and
     * description, in that order.
     */
    public void addItem(Drawable icon, String id, String officeName, String region, String contractName, String contractTel, String contractPosition, String contractDesc){
        // A fresh item per call, so adding the same values twice gives two separate rows.
        ContractItem item = new ContractItem();

        item.setIcon(icon);
        item.setID(id);
        item.setOfficeName(officeName);
        item.setRegion(region);
        item.setContractName(contractName);
        item.setContractTel(contractTel);
        item.setContractPosition(contractPosition);
        item.setContractDesc(contractDesc);

        mItems.add(item);
    }
}
