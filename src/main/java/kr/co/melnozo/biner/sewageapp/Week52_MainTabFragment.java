package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

/**
 * Home screen: tabs for clock in/out (shown first), overtime and night shift. Each tab fragment is
 * created when its tab is first chosen and is then kept, hidden, until this screen goes, so a
 * pending request or clock tick never reaches a detached tab.
 */
public class Week52_MainTabFragment extends Fragment implements MenuActivity.OnBackPressedListener {
    private static final String[] TAB_TAGS = {"tabTimecard", "tabOverTime", "tabNightShift"};

    public Week52_MainTabFragment() {
    }

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity) context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week52_main_tab, container, false);
    }

    // The tabs are set up once the view exists, so the child container is there for the first tab.
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabLayout = view.findViewById(R.id.tabMain);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.maintab_timecard));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.maintab_overtime));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.maintab_nightshift));

        // After a recreation the child fragments come back by themselves; the tab shown is the one
        // not hidden.
        int selected = 0;
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment tab = getChildFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (tab != null && !tab.isHidden())
                selected = i;
        }
        tabLayout.selectTab(tabLayout.getTabAt(selected));
        showTab(selected);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment tab = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == position) {
                if (tab == null)
                    transaction.add(R.id.tab_fragment_layout, newTab(i), TAB_TAGS[i]);
                else
                    transaction.show(tab);
            } else if (tab != null) {
                transaction.hide(tab);
            }
        }
        // Run now, so the next tap already finds the fragment this one added.
        transaction.commitNow();
    }

    private Fragment newTab(int position) {
        if (position == 1)
            return new Week52_OverTimeDetailViewFragment();
        if (position == 2)
            return new Week52_NightShiftDetailViewFragment();
        return new Week52_TimecardDetailViewFragment();
    }
}
