/*
 * Shows a success popup in one of two layouts, chosen in onCreateView by whether an email was set
 * before the view is built. With no email, it asks for one and prefills the first device account
 * whose name is a valid email. In that case the OK button and the keyboard Done action go to the
 * caller's okClickListener, and the caller can use getEmailText, validateEmail and showEmailError
 * on that layout. With an email, it shows the address and offers a settings button and, when a
 * contact is set, a button that opens a chooser of web and preferred mail apps. The fluent setters
 * must run before the view is created, and onDismiss reports a close status only when the no-email
 * layout is left without a recorded button press.
 */
package ru.quavinia.android.ui.popup_suggest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.RequestBuilder;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Application;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.SvgSoftwareLayerSetter;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.vo.PopupSuggest;

public class SuggestSuccessDialog extends DialogFragment {

    private static final String logTag =  SuggestSuccessDialog.class.toString();

    /**
     * View references filled in onCreateView; each layout binds only its own subset, so the others
     * stay null for the life of the dialog.
     */
    ImageButton closeButton;
    Button goToEmailButton;
    Button settingsButton;
    ImageView dialogImageView;
    TextView emailTextView;
    EditText emailEditText;
    TextView emailErrorTextView;
    Button okButton;

    private View.OnClickListener settingsClickListener;
    private RequestBuilder<PictureDrawable> svgRequest;
    /**
     * A non-empty value picks the layout that shows the address; null or empty picks the layout
     * that asks for an email, and onDismiss also requires it to be empty before it sends its close
     * report.
     */
    private String email = null;
    /**
     * Target passed to openContact; while it is null the go-to-email button is hidden.
     */
    private String contact = null;
    private String emailName = null;
    private String imageUrlPath = null;
    private String contactLabel = null;
    /**
     * Package names a mail app must match to be offered in openContact; it must be non-null
     * whenever any app resolves the mailto intent, since the loop iterates over it.
     */
    private List<String> preferredPackages = null;
    private View.OnClickListener goToEmailListener;
    private View.OnClickListener okClickListener;
    /**
     * Set by the handlers that count as a user choice, and onDismiss skips its close report when
     * it is true; the close button of the no-email layout leaves it false.
     */
    boolean wasClicked = false;
    /**
     * Supplies the context, type and data for the close report sent from onDismiss.
     */
    private PopupSuggest popupSuggest = null;

    public static SuggestSuccessDialog newInstance() {
        return new SuggestSuccessDialog();
    }

    /**
     * Builds a chooser over apps that can view the contact as a web address, then apps from
     * preferredPackages that resolve a mailto link for it. The first app found becomes the
     * chooser's main intent and every later one is added as a labeled extra option; if no app is
     * found, nothing is started. For example, two browsers and one preferred mail app give a
     * chooser on the first browser, with the second browser and the mail app as extras.
     */
    private void openContact(String email_address, String contactLabel) {

        // Emulate open contact intent
        String emailString = "mailto:" + email_address;
        Intent mailtoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(emailString));

        PackageManager pm = getContext().getPackageManager();

        String siteString = "http:"+email_address;
        Intent siteWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteString));

        // Both queries use no flags, and their results alone decide which apps can be offered.
        List<ResolveInfo> emailAppList = pm.queryIntentActivities(mailtoIntent, 0);
        List<ResolveInfo> webAppList = pm.queryIntentActivities(siteWebIntent, 0);

        List<LabeledIntent> intentList = new ArrayList<>();
        boolean isAppFound = false;
        Intent openInChooser = null;

        if (webAppList.size() > 0) {
            for (int i = 0; i < webAppList.size(); i++) {
                ResolveInfo resInfo = webAppList.get(i);
                String packageName = resInfo.activityInfo.packageName;
                // Packages without a launch intent are skipped, so an app can match the query yet
                // not be offered.
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setData(Uri.parse(siteString));
                    intent.setAction(Intent.ACTION_VIEW);
                    if (!isAppFound) {
                        // The chooser wraps the intent given the data URI above, so the first app
                        // opens with the contact URI.
                        openInChooser = Intent.createChooser(intent, getString(R.string.open_with));
                        isAppFound = true;
                    } else {
                        intentList.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon));
                    }
                }
            }
        }

        if(emailAppList.size()>0){
            for (int i = 0; i < emailAppList.size(); i++) {
                ResolveInfo resInfo = emailAppList.get(i);
                String packageName = resInfo.activityInfo.packageName;
                // A mail app is added once per matching entry in preferredPackages, so a package
                // listed twice is added twice; its launch intent carries no mailto data, so the
                // app opens at its own start screen.
                for(String preferredPackage: preferredPackages) {
                    if(packageName.equals(preferredPackage)) {
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        if(!isAppFound) {
                            openInChooser = Intent.createChooser(pm.getLaunchIntentForPackage(preferredPackage), getString(R.string.open_with));
                            isAppFound = true;
                        } else {
                            intentList.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon));
                        }
                    }
                }
            }
        }

        // The extra options go in EXTRA_INITIAL_INTENTS, which the system chooser lists alongside
        // the apps that resolve the main intent.
        if(openInChooser!=null) {
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            startActivity(openInChooser);
        }
    }

    /**
     * Drops the window title and applies the rounded background; requestFeature must come before
     * any content is set on the window.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        return dialog;
    }

    /**
     * Returns an empty string whenever the email field was not bound, for example before
     * onCreateView or in the layout that shows the address.
     */
    public String getEmailText(){
       return (emailEditText!=null)? emailEditText.getText().toString():"";
    }

    public SuggestSuccessDialog setEmail(String email){
        this.email = email;
        return this;
    }

    public SuggestSuccessDialog setGoToEmailListener(View.OnClickListener goToEmailListener){
        this.goToEmailListener = goToEmailListener;
        return this;
    }

    public SuggestSuccessDialog setPreferredPackages(List<String> preferredPackages){
        this.preferredPackages = preferredPackages;
        return this;
    }

    public SuggestSuccessDialog setContactLabel(String contactLabel){
        this.contactLabel = contactLabel;
        return this;
    }


    /**
     * Null and the literal text "null" are ignored and keep the previous value, so they never
     * reach the button label.
     */
    public SuggestSuccessDialog setEmailName(String emailName){
        if(emailName!=null && !emailName.equals("null"))
            this.emailName = emailName;
        return this;
    }

    /**
     * Null and the literal text "null" are ignored, which leaves contact null and the go-to-email
     * button hidden if nothing else set it.
     */
    public SuggestSuccessDialog setContact(String contact){
        if(contact!=null && !contact.equals("null"))
            this.contact = contact;
        return this;
    }

    public SuggestSuccessDialog setImageUrlPath(String imageUrlPath){
        this.imageUrlPath = imageUrlPath;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // TextUtils.isEmpty treats null and "" alike, so both lead to the email-entry layout.
        if(TextUtils.isEmpty(email)) {
            Log.d(logTag, "---------------> email is NULL, open EmptyPopupSuggestSuccess");
            view = inflater.inflate(R.layout.dialog_suggest_success_empty_email, null);

            dialogImageView = view.findViewById(R.id.dialogImageView);
            emailEditText = view.findViewById(R.id.email_edittext);
            emailErrorTextView = view.findViewById(R.id.emailErrorTextView);
            okButton = view.findViewById(R.id.okButton);
            closeButton = view.findViewById(R.id.close);

            if (imageUrlPath != null) {
                // String.replace removes every "api." in the base URL before the relative image
                // path is appended, and Glide loads the result as an SVG PictureDrawable with
                // SvgSoftwareLayerSetter as its listener.
                String imageUrl = Application.getBaseUrl().replace("api.", "") + imageUrlPath;
                svgRequest = GlideApp.with(this).as(PictureDrawable.class).listener(new SvgSoftwareLayerSetter());
                Uri uri = Uri.parse(imageUrl);
                dialogImageView.setImageDrawable(null);
                svgRequest.load(uri).into(dialogImageView);
            }

            View rootView = view;
            // The keyboard Done action runs the same okClickListener as the OK button, but passes
            // the root view and does not set wasClicked; returning false leaves the default Done
            // handling in place.
            emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        okClickListener.onClick(rootView);
                    }
                    return false;
                }
            });

            Account account;
            AccountManager accountManager = AccountManager.get(getActivity());
            Account[] accounts = accountManager.getAccounts();
            // Prefills the field with the first account whose name passes EmailUtils.isValidEmail;
            // with no such account the field stays empty.
            for (Account accountItem : accounts) {
                if (!TextUtils.isEmpty(accountItem.name) && EmailUtils.isValidEmail(accountItem.name)) {
                    account = accountItem;
                    emailEditText.setText(account.name);
                    break;
                }
            }

            // The error line starts hidden and appears only through showEmailError.
            emailErrorTextView.setVisibility(View.GONE);

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(view1 -> dismiss());

            // OK does not dismiss the dialog; closing is left to okClickListener.
            okButton.setOnClickListener(view1 -> {
                wasClicked = true;
                if (okClickListener != null) {
                    okClickListener.onClick(view1);
                }
            });
        } else {
            Log.d(logTag, "---------------> email not null, open PopupSuggestSuccess");
            view = inflater.inflate(R.layout.dialog_suggest_success, null);

            closeButton = view.findViewById(R.id.close);
            goToEmailButton = view.findViewById(R.id.goToEmailButton);
            settingsButton = view.findViewById(R.id.settingsButton);
            dialogImageView = view.findViewById(R.id.dialogImageView);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            emailTextView = view.findViewById(R.id.emailTextView);
            TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);


            if (imageUrlPath != null) {
                String imageUrl = Application.getBaseUrl().replace("api.","") + imageUrlPath ;
                svgRequest = GlideApp.with(this).as(PictureDrawable.class).listener(new SvgSoftwareLayerSetter());
                Uri uri = Uri.parse(imageUrl);
                dialogImageView.setImageDrawable(null);
                svgRequest.load(uri).into(dialogImageView);
            }
            if(!TextUtils.isEmpty(email)) emailTextView.setText(email);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(view1 -> {
                wasClicked = true;
                dismiss();
            });

            settingsButton.setOnClickListener(view12 -> {
                wasClicked = true;
                if (settingsClickListener != null) {
                    settingsClickListener.onClick(view12);
                }
                dismiss();
            });

            // Without a contact there is nothing for openContact to target, so the button is
            // hidden.
            if(contact == null)
                goToEmailButton.setVisibility(View.GONE);
            else {
                goToEmailButton.setVisibility(View.VISIBLE);

                if(emailName!=null) {
                    // The label becomes the go_to_email_name string, a space, then emailName.
                    goToEmailButton.setText(R.string.go_to_email_name);
                    goToEmailButton.setText(goToEmailButton.getText() + " " + emailName);
                }

                // The caller's listener runs before openContact, and the dialog is dismissed after
                // the chooser is started.
                goToEmailButton.setOnClickListener(view13 -> {
                    wasClicked = true;
                    if (goToEmailListener != null) {
                        goToEmailListener.onClick(view13);
                    }
                    openContact(contact, contactLabel);
                    dismiss();
                });
            }
        }

        return view;
    }

    public SuggestSuccessDialog setPopupSuggest(PopupSuggest popupSuggest) {
        this.popupSuggest = popupSuggest;
        return this;
    }

    public SuggestSuccessDialog setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
        return this;
    }

    public SuggestSuccessDialog setSettingsClickListener(View.OnClickListener settingsClickListener) {
        this.settingsClickListener = settingsClickListener;
        return this;
    }

    /**
     * Sends one close report through MyLoveRequestManager as request 910, carrying context, type,
     * status "close" and the data as text if present. It goes out only when no recorded button was
     * pressed, popupSuggest and its context are set, and no email was set; the early return keeps
     * the not-sent log line for every other case.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(!wasClicked) {
            if(popupSuggest != null && popupSuggest.getContext() != null && TextUtils.isEmpty(email)) {
                Request request = new Request(910);
                request.put("context", popupSuggest.getContext());
                request.put("type", popupSuggest.getType());
                request.put("status", "close");
                if (popupSuggest.getData() != null) {
                    request.put("data", popupSuggest.getData().toString());
                }
                Log.d(logTag, "------------> SuggestSuccessDialog.onDismiss()  -  sendStatus: close");
                MyLoveRequestManager.getInstance(getContext()).execute(request, null);
                return;
            }
        }
        Log.d(logTag, "-----------> SuggestSuccessDialog.onDismiss() not send");
    }

    /**
     * Does nothing in the layout that shows the address, where the error view is never bound.
     */
    public void showEmailError(String errorText){
        if(emailErrorTextView != null) {
            emailErrorTextView.setVisibility(View.VISIBLE);
            emailErrorTextView.setText(errorText);
        }
    }

    /**
     * Checks only for emptiness; any non-empty text returns true without touching the error view.
     */
    public boolean validateEmail(String email){
        if (TextUtils.isEmpty(email)) {
            showEmailError(getString(R.string.email_require));
            return false;
        }
        return true;
    }
}
