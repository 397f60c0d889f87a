/*
 * Shows a dialog with a single year picker that is bounded to 1980–2099 and starts on the year
 * held in the public calendar field, then reports the chosen year through a date-set callback.
 * onCreateDialog inflates the layout, wires the confirm and cancel buttons to close the dialog,
 * and configures the picker before building the AlertDialog.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.R;

public class YearPickerDialog extends DialogFragment {
    /**
     * Read only when the dialog is built, so a caller can change it before showing the dialog to
     * preselect another year.
     */
    public Calendar cal = Calendar.getInstance();
    private static final int MAX_YEAR = 2099;
    private static final int MIN_YEAR = 1980;

    Button btnConfirm;
    Button btnCancel;

    private DatePickerDialog.OnDateSetListener listener;

    /**
     * Confirm calls this listener directly, so set it before the dialog is shown.
     */
    public void setListener(DatePickerDialog.OnDateSetListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FragmentActivity activity = requireActivity();

        Objects.requireNonNull(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.fragment_year_picker, null);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        NumberPicker picker = view.findViewById(R.id.picker_year);

        btnCancel.setOnClickListener(v -> {
            Dialog dialog = this.getDialog();
            Objects.requireNonNull(dialog);
            dialog.cancel();
        });
        btnConfirm.setOnClickListener(v -> {
                // Only the year is reported; month and day are passed as 0
                listener.onDateSet(null, picker.getValue(), 0, 0);
                Dialog dialog = this.getDialog();
                Objects.requireNonNull(dialog);
                dialog.cancel();
        });

        int  year = cal.get(Calendar.YEAR);
        // The range is applied before setValue so that the preselected year is placed within these
        // bounds.
        picker.setMinValue(MIN_YEAR);
        picker.setMaxValue(MAX_YEAR);
        picker.setValue(year);
        builder.setView(view);

        return builder.create();
    }
}
