/*
 * Shows a list of notices in a dialog, one page at a time, taking each page's text from the notice
 * map's "NT_DESC" entry. The constructor builds the dialog, wires its buttons and fills in the
 * first notice; the caller then uses show, hide or dismiss. The prev and next handlers share the
 * 1-based counter and keep the "current/total" label, the button visibility and the text in step
 * with it.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import kr.co.melnozo.biner.sewageapp.R;

public class NoticeDialog {
    Dialog dialog;
    TextView textView, number;
    LinearLayout per_next_linear;
    Button finish, prev, next;
    LinearLayout.LayoutParams layoutParams;
    Context context;
    /**
     * 1-based index of the notice on screen; every lookup subtracts one, so page 1 reads element
     * 0.
     */
    int count = 1;

    public NoticeDialog(final Context context,
                        final List<Map<String, Object>> noticeList
    ) {
        this.context = context;

        dialog = new Dialog(context, R.style.dialog_outside_no_dismiss);
        dialog.setContentView(R.layout.popup_notice);

        textView = dialog.findViewById(R.id.textview);
        finish = dialog.findViewById(R.id.finish);
        prev = dialog.findViewById(R.id.prev);
        next = dialog.findViewById(R.id.next);
        number = dialog.findViewById(R.id.number);
        per_next_linear = dialog.findViewById(R.id.per_next_linear);

        // With a single notice the paging row is hidden and only finish is usable. With three
        // notices the label starts at "1/3" and prev is hidden, because there is no earlier page.
        if (noticeList.size() > 1) {
            per_next_linear.setVisibility(View.VISIBLE);

            number.setText(String.valueOf(count) + "/" + String.valueOf(noticeList.size()));

            prev.setVisibility(View.GONE);
        } else {
            per_next_linear.setVisibility(View.GONE);
        }

        // The list must hold at least one entry, and that entry needs a non-null "NT_DESC" value;
        // otherwise get or toString throws while the dialog is being built.
        textView.setText(noticeList.get(count - 1).get("NT_DESC").toString());

        finish.setOnClickListener(view -> {
            dialog.dismiss();
        });

        prev.setOnClickListener(view -> {
            --count;

            number.setText(String.valueOf(count) + "/" + String.valueOf(noticeList.size()));

            // Hiding prev on page 1 keeps count from going below 1. Next is shown again because
            // one step back always leaves a later page.
            if (count <= 1) {
                prev.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            } else {
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
            }

            textView.setText(noticeList.get(count - 1).get("NT_DESC").toString());
        });

        next.setOnClickListener(view -> {
            ++count;

            number.setText(String.valueOf(count) + "/" + String.valueOf(noticeList.size()));

            // Hiding next on the last page keeps count within the list size. For example, with 3
            // notices the second press sets count to 3, shows "3/3" and hides next.
            if (count >= noticeList.size()) {
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);
            } else {
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
            }

            textView.setText(noticeList.get(count - 1).get("NT_DESC").toString());
        });
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
