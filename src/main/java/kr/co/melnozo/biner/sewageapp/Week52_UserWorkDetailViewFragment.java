/*
 * Shows one day's work record as a list of label and value rows, and opens a request screen from
 * four of those rows. onCreateView copies the string arguments into a Week52_UserWorkListItem, and
 * doSearch formats that item's fields through ObjectUtils into sixteen adapter rows. The
 * item-click listener later reads the same item to build the arguments for
 * Week52_AuthCommuteDetailViewFragment. Back navigation goes through MenuActivity: onAttach
 * registers this fragment as the back listener, and onBack unregisters it before swapping in
 * Week52_UserWorkListFragment. Both navigations replace whatever is shown in
 * R.id.content_fragment_layout.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkDetailAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.Week52_UserWorkListItem;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

/**
 * The host activity must be a MenuActivity, because both onAttach and onBack cast to it; any other
 * host makes onAttach throw ClassCastException.
 */
public class Week52_UserWorkDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    /**
     * Static, so every instance of this fragment shares one value, and each onCreateView
     * overwrites it with its own activity; the only reader here is the dialog shown from the click
     * listener.
     */
    private static Context context;

    private ListView mListView;
    /**
     * Created on the first doSearch and kept afterwards, so a later doSearch refills the same
     * adapter instead of building a new one.
     */
    private Week52_UserWorkDetailAdapter mUserWorkDetailAdapter = null;
    /**
     * Rebuilt from the arguments on each onCreateView; both doSearch and the click listener read
     * it, so it must be filled before either runs.
     */
    private Week52_UserWorkListItem mUserWorkListItem = null;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
        // The listener is cleared before the transaction, so later back presses no longer reach
        // this fragment once the list screen replaces it.
        MenuActivity activity = (MenuActivity) getActivity();
        if (activity != null) {
            activity.setOnBackPressedListener(null);
        }

        Week52_UserWorkListFragment userWorkListFragment = new Week52_UserWorkListFragment();
        // requireActivity throws if the fragment is no longer attached, unlike the null-checked
        // getActivity just above.
        final FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment_layout, userWorkListFragment).commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();

        // The root is inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_week52_userworklist_detailview_list, container, false);

        context = getActivity();

        // 리스트뷰 항목 클릭 처리
        mListView = rootView.findViewById(R.id.listView);
        // The lambda reads mUserWorkListItem only when a row is tapped, so assigning that field
        // further down in onCreateView is early enough. Counting the addItem calls in doSearch
        // from 0, positions 3, 5, 9 and 12 are the four rows built with the check icon: planned,
        // actual, overtime and night-shift time ranges. Taps on other rows do nothing.
        mListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            Fragment newFragment;
            FragmentTransaction transaction;
            Bundle ag;
            // Planned-time row: both dates are the work date, and the times are the planned start
            // and end.
            if (position == 3) {
                ag = new Bundle();
                // Each branch sends its own fixed authType code as given and the same descriptive
                // fields; only the start and end date and time values differ between branches.
                ag.putString("authType", "26001");
                ag.putString("commuteID", mUserWorkListItem.getCommuteID());
                ag.putString("weekDayName", mUserWorkListItem.getWeekDayName());
                ag.putString("workTypeName", mUserWorkListItem.getWorkTypeName());
                ag.putString("workStateName", mUserWorkListItem.getWorkStateName());
                ag.putString("holidayCode", mUserWorkListItem.getHolidayCode());
                ag.putString("holidayName", mUserWorkListItem.getHolidayName());
                ag.putString("workState", mUserWorkListItem.getWorkState());
                ag.putString("workDate", mUserWorkListItem.getWorkDate());
                ag.putString("startDT", mUserWorkListItem.getWorkDate());
                ag.putString("startTime", mUserWorkListItem.getPlanStartTime());
                ag.putString("endDT", mUserWorkListItem.getWorkDate());
                ag.putString("endTime", mUserWorkListItem.getPlanEndTime());

                newFragment = new Week52_AuthCommuteDetailViewFragment();
                newFragment.setArguments(ag);

                // Each branch commits its own transaction with a fade, so the detail fragment
                // replaces this one in the content container.
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }else if(position == 5) {
                // Today is formatted as yyyyMMdd so it can be compared as a string with the work
                // date; this relies on getWorkDate using the same eight-digit form.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                String tmpCurrentDate = simpleDate.format(new Date());
                // A request for today's actual times is blocked while either time is still the
                // placeholder "-". For example, a record for today whose start time is set but
                // whose end time is "-" shows the dialog and opens nothing. On any other date, or
                // once both times are set, the else branch navigates. getWorkDate,
                // getWorkStartTime and getWorkEndTime must all be non-null here, or equals throws.
                if(mUserWorkListItem.getWorkDate().equals(tmpCurrentDate) && (mUserWorkListItem.getWorkStartTime().equals("-") || mUserWorkListItem.getWorkEndTime().equals("-")) ){
                    ShowDialog.newInstance(context, R.string.frag_week52_userworklist_title , R.string.userworkdetailviewfragment_str1).show(requireActivity().getSupportFragmentManager(), "dialog");
                }else{
                    ag = new Bundle();
                    ag.putString("authType", "26002");
                    ag.putString("commuteID", mUserWorkListItem.getCommuteID());
                    ag.putString("weekDayName", mUserWorkListItem.getWeekDayName());
                    ag.putString("workTypeName", mUserWorkListItem.getWorkTypeName());
                    ag.putString("workStateName", mUserWorkListItem.getWorkStateName());
                    ag.putString("holidayCode", mUserWorkListItem.getHolidayCode());
                    ag.putString("holidayName", mUserWorkListItem.getHolidayName());
                    ag.putString("workState", mUserWorkListItem.getWorkState());
                    ag.putString("workDate", mUserWorkListItem.getWorkDate());
                    ag.putString("startDT", mUserWorkListItem.getWorkDate());
                    // Unlike the planned branch, the times come from the recorded start and end,
                    // while both dates still use the work date.
                    ag.putString("startTime", mUserWorkListItem.getWorkStartTime());
                    ag.putString("endDT", mUserWorkListItem.getWorkDate());
                    ag.putString("endTime", mUserWorkListItem.getWorkEndTime());

                    newFragment = new Week52_AuthCommuteDetailViewFragment();
                    newFragment.setArguments(ag);

                    transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_fragment_layout, newFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();
                }
            }else if (position == 9) {
                ag = new Bundle();
                ag.putString("authType", "26004");
                ag.putString("commuteID", mUserWorkListItem.getCommuteID());
                ag.putString("weekDayName", mUserWorkListItem.getWeekDayName());
                ag.putString("workTypeName", mUserWorkListItem.getWorkTypeName());
                ag.putString("workStateName", mUserWorkListItem.getWorkStateName());
                ag.putString("holidayCode", mUserWorkListItem.getHolidayCode());
                ag.putString("holidayName", mUserWorkListItem.getHolidayName());
                ag.putString("workState", mUserWorkListItem.getWorkState());
                ag.putString("workDate", mUserWorkListItem.getWorkDate());
                // Overtime has its own start and end dates, so a range crossing midnight keeps
                // separate days instead of reusing the work date.
                ag.putString("startDT", mUserWorkListItem.getOverStartDT());
                ag.putString("startTime", mUserWorkListItem.getOverStartTime());
                ag.putString("endDT", mUserWorkListItem.getOverEndDT());
                ag.putString("endTime", mUserWorkListItem.getOverEndTime());

                newFragment = new Week52_AuthCommuteDetailViewFragment();
                newFragment.setArguments(ag);

                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }else if (position == 12) {
                ag = new Bundle();
                ag.putString("authType", "26009");
                ag.putString("commuteID", mUserWorkListItem.getCommuteID());
                ag.putString("weekDayName", mUserWorkListItem.getWeekDayName());
                ag.putString("workTypeName", mUserWorkListItem.getWorkTypeName());
                ag.putString("workStateName", mUserWorkListItem.getWorkStateName());
                ag.putString("holidayCode", mUserWorkListItem.getHolidayCode());
                ag.putString("holidayName", mUserWorkListItem.getHolidayName());
                ag.putString("workState", mUserWorkListItem.getWorkState());
                ag.putString("workDate", mUserWorkListItem.getWorkDate());
                // Night-shift dates and times are passed through just as the overtime ones are,
                // each from its own getter.
                ag.putString("startDT", mUserWorkListItem.getNightShiftStartDT());
                ag.putString("startTime", mUserWorkListItem.getNightShiftStartTime());
                ag.putString("endDT", mUserWorkListItem.getNightShiftEndDT());
                ag.putString("endTime", mUserWorkListItem.getNightShiftEndTime());

                newFragment = new Week52_AuthCommuteDetailViewFragment();
                newFragment.setArguments(ag);

                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });

        // 전달된 argument 참조
        mUserWorkListItem = new Week52_UserWorkListItem();
        // getArguments() must be non-null, because every setter call here dereferences it; the
        // fragment therefore has to be created with a Bundle. Any key missing from that Bundle
        // leaves the matching field null.
        mUserWorkListItem.setCommuteID(getArguments().getString("commuteID"));
        mUserWorkListItem.setWorkYYMM(getArguments().getString("workYYMM"));
        mUserWorkListItem.setWeekNum(getArguments().getString("weekNum"));
        mUserWorkListItem.setWeekDay(getArguments().getString("weekDay"));
        mUserWorkListItem.setWeekDayName(getArguments().getString("weekDayName"));
        mUserWorkListItem.setWorkDate(getArguments().getString("workDate"));
        mUserWorkListItem.setWorkTypeName(getArguments().getString("workTypeName"));
        mUserWorkListItem.setWorkStateName(getArguments().getString("workStateName"));
        mUserWorkListItem.setWorkState(getArguments().getString("workState"));
        mUserWorkListItem.setHolidayCode(getArguments().getString("holidayCode"));
        mUserWorkListItem.setHolidayName(getArguments().getString("holidayName"));
        mUserWorkListItem.setPlanStartTime(getArguments().getString("planStartTime"));
        mUserWorkListItem.setPlanEndTime(getArguments().getString("planEndTime"));
        mUserWorkListItem.setPlanTimeHour(getArguments().getString("planTimeHour"));
        mUserWorkListItem.setPlanTimeMin(getArguments().getString("planTimeMin"));
        mUserWorkListItem.setWorkStartTime(getArguments().getString("workStartTime"));
        mUserWorkListItem.setWorkEndTime(getArguments().getString("workEndTime"));
        mUserWorkListItem.setWorkTimeHour(getArguments().getString("workTimeHour"));
        mUserWorkListItem.setWorkTimeMin(getArguments().getString("workTimeMin"));
        mUserWorkListItem.setMealTimeHour(getArguments().getString("mealTimeHour"));
        mUserWorkListItem.setMealTimeMin(getArguments().getString("mealTimeMin"));
        mUserWorkListItem.setRestTimeHour(getArguments().getString("restTimeHour"));
        mUserWorkListItem.setRestTimeMin(getArguments().getString("restTimeMin"));
        mUserWorkListItem.setOverStartDT(getArguments().getString("overStartDT"));
        mUserWorkListItem.setOverStartTime(getArguments().getString("overStartTime"));
        mUserWorkListItem.setOverEndDT(getArguments().getString("overEndDT"));
        mUserWorkListItem.setOverEndTime(getArguments().getString("overEndTime"));
        mUserWorkListItem.setOverTimeHour(getArguments().getString("overTimeHour"));
        mUserWorkListItem.setOverTimeMin(getArguments().getString("overTimeMin"));
        mUserWorkListItem.setRestOverTimeHour(getArguments().getString("restOverTimeHour"));
        mUserWorkListItem.setRestOverTimeMin(getArguments().getString("restOverTimeMin"));
        mUserWorkListItem.setNightShiftStartDT(getArguments().getString("nightShiftStartDT"));
        mUserWorkListItem.setNightShiftStartTime(getArguments().getString("nightShiftStartTime"));
        mUserWorkListItem.setNightShiftEndDT(getArguments().getString("nightShiftEndDT"));
        mUserWorkListItem.setNightShiftEndTime(getArguments().getString("nightShiftEndTime"));
        mUserWorkListItem.setNightShiftTimeHour(getArguments().getString("nightShiftTimeHour"));
        mUserWorkListItem.setNightShiftTimeMin(getArguments().getString("nightShiftTimeMin"));
        mUserWorkListItem.setRestNightShiftTimeHour(getArguments().getString("restNightShiftTimeHour"));
        mUserWorkListItem.setRestNightShiftTimeMin(getArguments().getString("restNightShiftTimeMin"));
        mUserWorkListItem.setRealWorkTimeHour(getArguments().getString("realWorkTimeHour"));
        mUserWorkListItem.setRealWorkTimeMin(getArguments().getString("realWorkTimeMin"));

        // 조회
        doSearch();

        return rootView;
    }

    /**
     * 근무 상세 정보
     */
    private void doSearch() {
        // 어댑터 생성
        if(ObjectUtils.isEmpty(mUserWorkDetailAdapter)) {
            // The adapter is given the fragment itself; it is created only when
            // ObjectUtils.isEmpty reports the field empty, which covers the first call.
            mUserWorkDetailAdapter = new Week52_UserWorkDetailAdapter(this);
        }
        // 아이템 초기화
        mUserWorkDetailAdapter.clearItem();
        // Row 0 joins the formatted work date and the weekday name with a space.
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str2), ObjectUtils.getDateFormat(mUserWorkListItem.getWorkDate()) + " " + mUserWorkListItem.getWeekDayName(), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str3), mUserWorkListItem.getWorkTypeName(), null);
        // Only for work state "25013" is the holiday name added in parentheses after the state
        // name. getWorkState must be non-null here, or equals throws.
        if(mUserWorkListItem.getWorkState().equals("25013")){
            mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str4), mUserWorkListItem.getWorkStateName() + " (" + mUserWorkListItem.getHolidayName() + ")", null);
        }else{
            mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str4), mUserWorkListItem.getWorkStateName(), null);
        }
        // Rows 3, 5, 9 and 12 are the only ones given the check icon, matching the positions the
        // click listener handles; the other rows pass null for the icon.
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str5), ObjectUtils.getTimeFormat(mUserWorkListItem.getPlanStartTime()) + " ~ " + ObjectUtils.getTimeFormat(mUserWorkListItem.getPlanEndTime()), ResourcesCompat.getDrawable(getResources(), R.mipmap.icons8_checked_40, null));
        // Hour and minute strings are turned into one display value by ObjectUtils.getTimeHour,
        // always with false as its third argument in this method.
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str6), ObjectUtils.getTimeHour(mUserWorkListItem.getPlanTimeHour(), mUserWorkListItem.getPlanTimeMin(), false), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str7), ObjectUtils.getTimeFormat(mUserWorkListItem.getWorkStartTime()) + " ~ " + ObjectUtils.getTimeFormat(mUserWorkListItem.getWorkEndTime()), ResourcesCompat.getDrawable(getResources(), R.mipmap.icons8_checked_40, null));
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str8), ObjectUtils.getTimeHour(mUserWorkListItem.getWorkTimeHour(), mUserWorkListItem.getWorkTimeMin(), false), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str9), ObjectUtils.getTimeHour(mUserWorkListItem.getMealTimeHour(), mUserWorkListItem.getMealTimeMin(), false), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str10), ObjectUtils.getTimeHour(mUserWorkListItem.getRestTimeHour(), mUserWorkListItem.getRestTimeMin(), false), null);
        // Each end of the overtime range shows its own month and day and time, so a range ending
        // on the next day can be told apart.
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str11), ObjectUtils.getDateFormatMMDD(mUserWorkListItem.getOverStartDT()) + " " + ObjectUtils.getTimeFormat(mUserWorkListItem.getOverStartTime()) + " ~ " + ObjectUtils.getDateFormatMMDD(mUserWorkListItem.getOverEndDT()) + " " + ObjectUtils.getTimeFormat(mUserWorkListItem.getOverEndTime()), ResourcesCompat.getDrawable(getResources(), R.mipmap.icons8_checked_40, null));
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str12), ObjectUtils.getTimeHour(mUserWorkListItem.getOverTimeHour(), mUserWorkListItem.getOverTimeMin(), false), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str13), ObjectUtils.getTimeHour(mUserWorkListItem.getRestOverTimeHour(), mUserWorkListItem.getRestOverTimeMin(), false), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str14), ObjectUtils.getDateFormatMMDD(mUserWorkListItem.getNightShiftStartDT()) + " " + ObjectUtils.getTimeFormat(mUserWorkListItem.getNightShiftStartTime()) + " ~ " + ObjectUtils.getDateFormatMMDD(mUserWorkListItem.getNightShiftEndDT()) + " " + ObjectUtils.getTimeFormat(mUserWorkListItem.getNightShiftEndTime()), ResourcesCompat.getDrawable(getResources(), R.mipmap.icons8_checked_40, null));
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str15), ObjectUtils.getTimeHour(mUserWorkListItem.getNightShiftTimeHour(), mUserWorkListItem.getNightShiftTimeMin(), false), null);
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str16), ObjectUtils.getTimeHour(mUserWorkListItem.getRestNightShiftTimeHour(), mUserWorkListItem.getRestNightShiftTimeMin(), false), null);
        // The last row, position 15, shows the real worked hours and minutes.
        mUserWorkDetailAdapter.addItem(getString(R.string.userworkdetailviewfragment_str17), ObjectUtils.getTimeHour(mUserWorkListItem.getRealWorkTimeHour(), mUserWorkListItem.getRealWorkTimeMin(), false), null);
        // The adapter is set on every call. The list only shows rows once this runs, so the first
        // call has to come after the rows are added.
        mListView.setAdapter(mUserWorkDetailAdapter);
    }
}
