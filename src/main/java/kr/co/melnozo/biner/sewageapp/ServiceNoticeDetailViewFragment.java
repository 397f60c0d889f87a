/*
 * Shows one notice's title, write date and body, taken from the fragment arguments, and handles
 * back by returning to the notice list. onAttach registers it as MenuActivity's back listener;
 * onBack unregisters it and replaces it with a new ServiceNoticeFragment.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ServiceNoticeDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener
{
    private static Context context;


    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        MenuActivity act = (MenuActivity) getActivity();
        if(act != null) {
            // Clears the listener before leaving so back presses stop reaching this fragment once
            // it is replaced; the new list fragment registers itself in its own onAttach.
            act.setOnBackPressedListener(null);
        }

        Fragment fragment = new ServiceNoticeFragment();
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_fragment_layout, fragment).commit();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Other", "onAttach()");
        ((MenuActivity) context).setOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_notice_detailview, container, false);
        context = getActivity();

        // Shows the soft keyboard and pans the window rather than resizing it.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        TextView txtContent = view.findViewById(R.id.txtContents);
        // Lets long content scroll inside the TextView itself.
        txtContent.setMovementMethod(new ScrollingMovementMethod());

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        if (getArguments() != null) {
            txtTitle.setText(getArguments().getString("title"));
        }
        // Content is the write date, a blank line, then the body.
        txtContent.setText(getArguments().getString("writedt") + "\n\n" + getArguments().getString("content"));

        return view;
    }
}
