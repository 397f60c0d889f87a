/*
 * A dialog fragment that shows a one-button alert with an icon, a title and a message. The two
 * factories store the title and description in the fragment's arguments Bundle, and onCreateDialog
 * reads them back from there, so the text is rebuilt if the fragment is recreated.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kr.co.melnozo.biner.sewageapp.R;

public class ShowDialog extends DialogFragment {

    /**
     * The string resource ids are resolved at creation time with the given context, so the Bundle
     * holds only the final text.
     */
    public static ShowDialog newInstance(final Context context, final int title, final int description) {
        ShowDialog frag = new ShowDialog();

        Bundle args = new Bundle();
        args.putString("title", context.getString(title));
        args.putString("description", context.getString(description));
        frag.setArguments(args);

        return frag;
    }

    public static ShowDialog newInstance(final Context context, final String title, final String description) {
        ShowDialog frag = new ShowDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String description = getArguments().getString("description");
        // The OK button cancels the shown dialog and does nothing else, so the alert is for
        // information only.
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setIcon(R.mipmap.alert_icon_32)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(R.string.alert_dialog_ok, (dialog, whichButton) -> getDialog().cancel()).create();
    }
}
