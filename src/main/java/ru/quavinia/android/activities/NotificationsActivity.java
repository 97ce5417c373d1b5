/*
 * Notifications screen that holds one list fragment and removes an entry when a child screen
 * reports a deletion.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.notice.NotificationsFragment;
import ru.quavinia.android.utils.ActivityUtils;

public class NotificationsActivity extends BaseActivity {

    NotificationsFragment notificationsFragment = null;

    @Override
    protected String getTitleText() {
        return getString(R.string.page_notifications);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 acts only when the result is RESULT_OK, the data has action delete and it has
        // an id. For example, action delete with id 42 removes notification 42. A result with no
        // id reads as -1 and is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        long id = data.getLongExtra("id", -1L);
                        if ("delete".equals(data.getStringExtra("action")) && id != -1L) {
                            notificationsFragment.removeNotificationsById(id);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // A fragment restored into the container is reused, and a new one is added only when none
        // is found. After onCreate, the field always points at the attached fragment.
        notificationsFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.notification_fragment);
        if (notificationsFragment == null) {
            notificationsFragment = new NotificationsFragment();
            ActivityUtils.addFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.notification_fragment, notificationsFragment);
        }
    }
}
