/*
 * A separate activity that shows the text passed in its launching intent's "pushMessage" extra on
 * the popup_push layout, with a button that closes the activity. The text is read once, in
 * onCreate.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import kr.co.melnozo.biner.sewageapp.R;

public class PushMessageDialog extends Activity {
    TextView textView;
    Button finish;
    Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_push);
        this.context = this;

        Intent intent = getIntent();
        String pushMessage = intent.getStringExtra("pushMessage");

        textView = findViewById(R.id.textview);
        finish = findViewById(R.id.finish);

        textView.setText(pushMessage);

        // finish closes this activity, which removes the popup from the screen.
        finish.setOnClickListener(view -> {finish();});
    }
}
