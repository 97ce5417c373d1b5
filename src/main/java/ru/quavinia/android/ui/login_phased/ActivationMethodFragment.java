/*
 * Lets the user pick phone or Telegram activation, sends the choice through SubmitStageViewModel
 * and, on success, moves registration to the matching page. submit records the method and shows
 * progress before setting the view model's input. The observer set in onActivityCreated hides
 * progress and reads the recorded method to pick the page. The buttons need viewModel, which is
 * assigned in onActivityCreated, after onCreateView.
 */
package ru.quavinia.android.ui.login_phased;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.login_phased.models.SubmitStageViewModel;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Registration page 1: how the account is activated, by a code to the phone (page 3) or through
 * Telegram (page 2). The choice is the activation_method stage's next stage.
 */
public class ActivationMethodFragment extends ProgressFragment {

    private SubmitStageViewModel viewModel;
    /**
     * The last chosen method, kept so the observer knows which page to open when the answer comes
     * back.
     */
    private String method;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_activation_method, container, false);
        view.findViewById(R.id.activation_phone).setOnClickListener(v -> submit("activate_phone"));
        view.findViewById(R.id.activation_telegram).setOnClickListener(v -> submit("activate_telegram"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this, Injection.provideSubmitStageViewModelFactory()).get(SubmitStageViewModel.class);
        // Bound to the view's lifecycle, so the observer goes away with the view.
        viewModel.getActivationResult().observe(getViewLifecycleOwner(), response -> {
            dismissProgress();
            if (response.getData() != null) {
                // For example, "activate_telegram" gives page 2, while "activate_phone" or any
                // other value gives page 3.
                MainRegistrationFragment.goToPhase("activate_telegram".equals(method) ? 2 : 3, null);
            } else if (response.getError() != null) {
                // Error code 9 ends the session through forceLogout, and any other error is shown
                // as a toast. An answer with neither data nor error only hides the progress.
                if (response.getError().getCode() == 9) {
                    AuthHelper.forceLogout(getContext(), response.getError().getMessage());
                } else {
                    ToastHelper.showText(getContext(), response.getError().getMessage());
                }
            }
        });
    }

    private void submit(String method) {
        // Stored before the input is set, so the answer's observer reads this choice.
        this.method = method;
        setProgressMessage(R.string.checking);
        showProgress();
        viewModel.setActivationInput(method);
    }
}
