package kr.co.melnozo.biner.sewageapp.adapter;

import kr.co.melnozo.biner.sewageapp.Week52_UserWorkDetailViewFragment;

/**
 * Details of one work day as title/value rows, the same rows as the profile's; the checked rows open a change
 * request.
 */
public class Week52_UserWorkDetailAdapter extends Week52_UserProfileDetailAdapter {

    // The rows need nothing from the fragment; the fragment handles the clicks itself.
    public Week52_UserWorkDetailAdapter(Week52_UserWorkDetailViewFragment fragment) {
    }
}
