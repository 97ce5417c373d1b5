/*
 * A plain Activity, outside the app's base activities, whose whole content is one centered
 * TextView with the service-unavailable text; it has no layout file and no actions.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.dating.mylove.R;

/**
 * Shown when the service host answers its probe with a status other than 200 (see
 * DefaultRequestListener): tells the user the service is unavailable for now.
 */
public class ServiceUnavailableActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.service_unavailable);
        setContentView(message);
    }
}
