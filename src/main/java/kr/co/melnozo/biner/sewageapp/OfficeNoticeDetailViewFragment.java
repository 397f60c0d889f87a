/*
 * Shows one office notice's title, write date and body from fragment arguments, and returns to the
 * notice list on back press. onAttach registers it as the MenuActivity back listener. onBack
 * clears that listener, then replaces the content area with a new OfficeNoticeFragment, which
 * registers itself when it attaches.
 */
package kr.co.melnozo.biner.sewageapp;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class OfficeNoticeDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener {

    private static Context context;

    @Override
    public void onBack() {
        Log.e("Other", "onBack()");
        MenuActivity activity = (MenuActivity)getActivity();
        if (activity != null) {
            // Clearing first leaves the list fragment's own registration, made in its onAttach, as
            // the active one.
            activity.setOnBackPressedListener(null);
        }

        Fragment mFragment = new OfficeNoticeFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout, mFragment).commit();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");
        ((MenuActivity)context).setOnBackPressedListener(this);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_office_notice_detailview, container, false);

        context = getActivity();

        // Asks for the soft keyboard to be visible and pans the window instead of resizing it.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        TextView txtContents = (TextView)rootView.findViewById(R.id.txtContents);
        // Lets the TextView scroll long text itself.
        txtContents.setMovementMethod(new ScrollingMovementMethod());

        TextView title = (TextView)rootView.findViewById(R.id.txtTitle);

        if (getArguments() != null) {
            title.setText(getArguments().getString("title"));
        }
        // The body text is the writedt value, a blank line, then content; these are the keys
        // OfficeNoticeFragment sets.
        txtContents.setText(getArguments().getString("writedt") + "\n\n" + getArguments().getString("content"));

        return rootView;
    }

}
