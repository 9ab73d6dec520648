/*
 * Builds the launcher screen in code, without a layout resource: a status line, an applet id field
 * and a start button stacked vertically. The status text is read from
 * ExampleApplication.initResult only in onCreate, so a later change shows only once the activity
 * is created again.
 */
package com.syvonix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.client.FinAppClient;

/** The example host's launcher: shows the init result and starts an applet by id. */
public class LauncherActivity extends Activity {

    EditText appletId;
    Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        status.setText(ExampleApplication.initResult);
        appletId = new EditText(this);
        appletId.setHint("Applet id");
        start = new Button(this);
        start.setText("Start applet");
        // The trimmed id, which may be empty, goes to the SDK's startApplet with this activity as
        // the context.
        start.setOnClickListener(v -> FinAppClient.INSTANCE.getAppletApiManager()
                .startApplet(this, appletId.getText().toString().trim()));
        layout.addView(status);
        layout.addView(appletId);
        layout.addView(start);
        setContentView(layout);
    }
}
