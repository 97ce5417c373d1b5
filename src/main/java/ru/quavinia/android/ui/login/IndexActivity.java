package ru.quavinia.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import ru.quavinia.android.Application;
import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.ui.login_phased.MainRegistrationFragment;
import ru.quavinia.android.ui.login_phased.models.RegVariantFactory;
import ru.quavinia.android.ui.login_phased.models.RegVariantViewModel;
import ru.quavinia.android.utils.AppPreferences;

/**
 * The login screen's host (activity_index, as the oldest version's IndexActivity): asks the server
 * for the registration variant, then shows the registration in phases (with its login) when the
 * server allows it, else the login and registration form. The fragments' oauth arguments come
 * from the intent (authCode, authState, authService).
 */
public class IndexActivity extends BasicActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, IndexActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // a screen made again (a rotation) watches the kept model's answer, which may still be on its way
        RegVariantViewModel variant = ViewModelProviders.of(this, new RegVariantFactory(Application.getApi()))
                .get(RegVariantViewModel.class);
        variant.getStatus().observe(this, status -> showForm());
        if (savedInstanceState == null) {
            variant.fetchRegVariant(true);
        }
    }

    private void showForm() {
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        Intent intent = getIntent();
        String code = intent.getStringExtra("authCode");
        String state = intent.getStringExtra("authState");
        String service = intent.getStringExtra("authService");
        Fragment form = AppPreferences.getInstance().isPhaseReg()
                ? MainRegistrationFragment.newInstance(code, state, service)
                : IndexFragment.newInstance(code, state, service);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, form).commitAllowingStateLoss();
    }

    /** Results that come to the activity (the VK SDK's sign-in) go on to the form. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment form = getSupportFragmentManager().findFragmentById(R.id.content);
        if (form != null) {
            form.onActivityResult(requestCode, resultCode, data);
        }
    }
}
