/*
 * A DialogFragment that shows an alert with a fixed icon, a title and a message, both given as
 * resource IDs in its arguments bundle. The OK and Cancel buttons have empty handlers, so either
 * one just closes the dialog.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kr.co.melnozo.biner.sewageapp.R;

public class AlertFragmentDialog extends DialogFragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AlertFragmentDialog() {

    }

    /**
     * The ids are kept in the arguments bundle so they survive recreation; use this method rather
     * than the constructor.
     */
    public static AlertFragmentDialog newInstance(int title, int description) {
        AlertFragmentDialog frag = new AlertFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("description", description);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments returns null when no bundle was set, so an instance made with the
        // constructor throws here.
        int title = getArguments().getInt("title");
        int description = getArguments().getInt("description");

        return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setMessage(description)
                .setPositiveButton(R.string.alert_dialog_ok, (dialog, whichButton) -> {

                })
                .setNegativeButton(R.string.alert_dialog_cancel, (dialog, whichButton) -> {

                }).create();
    }

}
