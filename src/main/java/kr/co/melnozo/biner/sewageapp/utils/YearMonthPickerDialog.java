/*
 * A dialog fragment that lets the user pick a month and a year with two number pickers. Confirm
 * passes the picked values to a listener of the date-picker type, and both buttons then close the
 * dialog. The pickers start at the date held in cal.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.R;

public class YearMonthPickerDialog extends DialogFragment {
    private static final int MAX_YEAR = 2099;
    private static final int MIN_YEAR = 1980;
    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Starts at the current date. Because the field is public, a caller can change it before the
     * dialog is created to choose the month and year the pickers first show.
     */
    public Calendar cal = Calendar.getInstance();

    Button btnConfirm, btnCancel;

    /**
     * Must be called before the user presses confirm, because the confirm handler calls the
     * listener without checking it.
     */
    public void setListener(final DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        FragmentActivity activity = Objects.requireNonNull(requireActivity());

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog = inflater.inflate(R.layout.fragment_year_month_picker, null);

        btnConfirm = dialog.findViewById(R.id.btn_confirm);
        btnCancel = dialog.findViewById(R.id.btn_cancel);

        final NumberPicker monthPicker = dialog.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = dialog.findViewById(R.id.picker_year);

        btnCancel.setOnClickListener(view -> Objects.requireNonNull(getDialog()).cancel());
        btnConfirm.setOnClickListener(view -> {
            // The listener gets no view, a year from 1980 to 2099 and a month from 1 to 12, which
            // is not the 0-based month that DatePickerDialog itself reports. The day is always 0.
            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
            Objects.requireNonNull(getDialog()).cancel();
        });

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months run from 0 to 11, so adding one maps them onto the picker's range of 1
        // to 12.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        final int year = cal.get(Calendar.YEAR);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        builder.setView(dialog);

        return builder.create();
    }
}
