package kr.co.melnozo.biner.sewageapp.adapter;

import java.util.ArrayList;

/**
 * Plain list holder, not a BaseAdapter, so no views are bound here. The _Order argument is stored
 * as the photo order.
 */
public class PhotoInfoAdapter {
    private final ArrayList<PhotoInfoItem> mItems = new ArrayList<>();

    public int getCount() {
        return mItems.size();
    }

    public void clearItem() {
        mItems.clear();
    }

    public PhotoInfoItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Each call appends, so the same ID can appear more than once.
     */
    public void addItem(String _ID, String _Path, String _Thumbnail, String _Name, String _Order, String _ServerURL, boolean _Flag){
        PhotoInfoItem item = new PhotoInfoItem();
        item.setID(_ID);
        item.setPhotoPath(_Path);
        item.setPhotoThumbnail(_Thumbnail);
        item.setPhotoName(_Name);
        item.setPhotoOrder(_Order);
        item.setServerURL(_ServerURL);
        item.setPhotoFlag(_Flag);
        mItems.add(item);
    }

}
