/*
 * Dialog telling the viewer why a profile is hidden, with buttons to close, write to the user or
 * open privacy settings. newInstance packs login, name, gender and canSee into arguments, and
 * onCreate reads them back. onCreateView inflates the layout and finds the views, then
 * onViewCreated fills the message and wires clicks, so the views must exist before that last step.
 * Each handled button dismisses the dialog after its action.
 */
package ru.quavinia.android.ui.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

import ru.quavinia.android.ui.settings.PrivacySettingsActivity;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.UserUtil;

/**
 * Dialog shown when a profile cannot be viewed. Its text depends on canSee: empty, blur-photos, or
 * any other value passed to UserUtil.getCanSeeText.
 */
public class IncognitoFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Used only to open the chat from the write button.
     */
    private String login;
    private String name;
    private String gender;

    /**
     * Stored under the argument key is_can_see; it also decides whether the write and settings
     * buttons show.
     */
    private String canSee;

    private TextView messageView;
    private View writeButton;
    private View closeButton;
    private View settingsButton;


    /**
     * Arguments travel in a Bundle so they survive the fragment being recreated. The keys must
     * match those read in onCreate.
     */
    public static IncognitoFragment newInstance(String login, String name, String gender, String canSee) {
        IncognitoFragment fragment = new IncognitoFragment();
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("name", name);
        args.putString("gender", gender);
        args.putString("is_can_see", canSee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog or its window can be null, for example when the fragment is shown embedded
        // rather than as a dialog, so the rounded background is applied only when both exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }

        // Empty or null canSee picks the can-see text; blur-photos picks the incognito text; any
        // other value is converted by UserUtil.getCanSeeText.
        if (TextUtils.isEmpty(canSee)) {
            int id = UserUtil.isMale(gender) ? R.string.format_incognito_can_see_m
                    : R.string.format_incognito_can_see_f;
            messageView.setText(getString(id, name));
        } else if (!canSee.equals("blur-photos")) {
            messageView.setText(UserUtil.getCanSeeText(canSee));
        } else {
            int id = UserUtil.isMale(gender) ? R.string.format_incognito_m : R.string.format_incognito_f;
            messageView.setText(getString(id, name));
        }

        // not-moderated hides both write and settings, leaving only close; its message comes from
        // UserUtil.getCanSeeText, since it is neither empty nor blur-photos.
        boolean notModerated = "not-moderated".equals(canSee);
        writeButton.setVisibility(notModerated ? View.GONE : View.VISIBLE);
        settingsButton.setVisibility(notModerated ? View.GONE : View.VISIBLE);

        closeButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        Bundle bundle = getArguments();
        login = bundle.getString("login");
        name = bundle.getString("name");
        gender = bundle.getString("gender");
        canSee = bundle.getString("is_can_see");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_incognito, null);

        closeButton = rootView.findViewById(R.id.close);
        messageView = rootView.findViewById(R.id.message);
        writeButton = rootView.findViewById(R.id.write);
        settingsButton = rootView.findViewById(R.id.goto_settings);

        // A window feature has to be requested before the dialog's content is set, and the dialog
        // takes its content from this method's result afterwards.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // close only dismisses; write and goto_settings act and then dismiss; any other id returns
        // before dismiss.
        switch (v.getId()) {
            case R.id.close:
                break;
            case R.id.write:
                NavigationUtils.openChatForLogin(getActivity(), login, 0);
                break;
            case R.id.goto_settings:
                PrivacySettingsActivity.start(v.getContext());
                break;
            default:
                return;
        }
        dismiss();
    }
}
