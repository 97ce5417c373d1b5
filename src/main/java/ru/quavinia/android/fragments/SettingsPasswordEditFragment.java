/*
 * Lets the user change their password: onCreateView binds the old, new and confirmation fields and
 * puts up a custom action bar whose accept icon calls savePassword. savePassword sends the request
 * only when the new password and its confirmation match, otherwise it shows an error toast. On
 * success a toast is shown and the host activity finishes; a custom error shows the server's
 * error_message.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Фрагмент для работы с сохранением пароля
 */
public class SettingsPasswordEditFragment extends Fragment {

    //Пароль из настроек
    private EditText oldPasswordField;
    //Новый пароль
    private EditText newPasswordField;
    //Новый пароль с подтверждением
    private EditText confirmPasswordField;

    /**
     * Public no-argument constructor required so the framework can recreate the fragment.
     */
    public SettingsPasswordEditFragment() {

    }

    /**
     * Reads the three fields bound in onCreateView; the accept icon that calls it is created there
     * after the binding.
     */
    private void savePassword() {
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        String similarPassword = confirmPasswordField.getText().toString();

        //Контрольное сравнение пароля
        if (!newPassword.equals(similarPassword)) {
            // Only equality is checked: two empty fields match and go on to the request, while any
            // mismatch stops here with no request sent.
            ToastHelper.showError(getActivity(), R.string.passwords_not_equals);
        } else {
            //Создаем запрос на отправку нового пароля
            Request request = new Request(251);
            //Наполняем своими данными
            request.put("old_password", oldPassword);
            request.put("new_password", newPassword);
            //Исполняем
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle status) {
                    // The base listener's handling runs first, then the success toast, then the
                    // activity closes.
                    super.onRequestFinished(request, status);
                    ToastHelper.showSuccess(getActivity(), R.string.password_was_changed);
                    // The reply can arrive after the fragment has left its activity, when
                    // getActivity returns null, so finish is only called on a live host.
                    Activity activity = getActivity();
                    if(activity != null)
                        activity.finish();
                }

                @Override
                public void onRequestCustomError(Request request, Bundle status) {
                    // With a null status no message is shown; otherwise the server text under
                    // error_message is shown as is.
                    if (status != null) {
                        String errorMessage = status.getString("error_message");
                        ToastHelper.showError(getActivity(), errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_password, container, false);
        oldPasswordField = (EditText) view.findViewById(ru.quavinia.android.R.id.settings_password_old);
        newPasswordField = (EditText) view.findViewById(ru.quavinia.android.R.id.settings_password_new);
        confirmPasswordField = (EditText) view.findViewById(ru.quavinia.android.R.id.settings_password_new_confirm);
        initActionBar();
        // Makes the framework call the menu overrides below, which only defer to the base class.
        setHasOptionsMenu(true);
        return view;
    }

    public void initActionBar() {
        // NavigationDrawerActivity is checked first, but both branches call the same
        // AppCompatActivity overload.
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupActionBarWithImages((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof AppCompatActivity) {
            setupActionBarWithImages((AppCompatActivity) getActivity());
        }
    }

    public void setupActionBarWithImages(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View customView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        TextView titleView = (TextView) customView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        titleView.setText(getString(R.string.settings_password));
        ImageView secondImage = (ImageView) customView.findViewById(ru.quavinia.android.R.id.second_image);
        // The second image of the custom bar becomes the accept icon that triggers the save.
        secondImage.setImageResource(R.drawable.ic_action_accept);
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
        activity.getSupportActionBar().setCustomView(customView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
