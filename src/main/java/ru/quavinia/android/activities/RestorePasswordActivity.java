/*
 * Screen with a single field for an e-mail or login. restorePassword trims the text and shows an
 * inline error when it is empty; otherwise it sends request 17 with the value under
 * "email_or_login". Once that request finishes, a confirmation message shows and the screen
 * closes. start opens the screen from any Context.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Restoring a forgotten password: the e-mail or login goes to login#password-restore (request 17),
 * and the server sends the new password's link there.
 */
public class RestorePasswordActivity extends BaseActivity {

    private EditText emailOrLoginEdit;
    private TextView errorView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RestorePasswordActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_restore_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a parent attaches the layout to the base activity's content container and
        // returns that container, so the views are looked up under it.
        View content = LayoutInflater.from(this).inflate(R.layout.activity_restore_password, findViewById(R.id.content));
        emailOrLoginEdit = content.findViewById(R.id.email_or_login);
        errorView = content.findViewById(R.id.email_or_login_error);
        content.findViewById(R.id.restore_password).setOnClickListener(v -> restorePassword());
    }

    private void restorePassword() {
        // Trimmed first, so input made only of spaces counts as empty and shows the error.
        String emailOrLogin = emailOrLoginEdit.getText().toString().trim();
        if (TextUtils.isEmpty(emailOrLogin)) {
            errorView.setText(R.string.login_require2);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // Hides the error left by an earlier empty attempt before sending.
        errorView.setVisibility(View.GONE);
        Request request = new Request(17);
        request.put("email_or_login", emailOrLogin);
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                // The message and finish follow only a finished request.
                super.onRequestFinished(request, bundle);
                ToastHelper.showMessage(RestorePasswordActivity.this, R.string.password_restore_sent);
                finish();
            }
        });
    }
}
