/*
 * A bottom sheet for reporting a photo for one of six reasons. Each reason button stores its
 * report type, tints itself and at once sends a request with the photo reference, the type's code
 * and empty text. On a non-null result it shows a toast, sets RESULT_OK on the host activity and
 * finishes it; custom errors show the server's message. Its toolbar becomes the activity's support
 * action bar, with a close icon that dismisses the sheet.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;

public class PhotosAbuseFragment extends BottomSheetDialogFragment {

    /**
     * Comes from arguments; sendReport dereferences it, so the sheet must be created through
     * newInstance.
     */
    private Photo photo;

    /**
     * Null until a button is pressed; each handler sets it before calling sendReport.
     */
    private UserPhotoReportType reportType;

    public static PhotosAbuseFragment newInstance(Photo p, String login) {
        
        Bundle args = new Bundle();
        args.putParcelable("photo", p);
        args.putString("login", login);
        
        PhotosAbuseFragment fragment = new PhotosAbuseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupToolbar(View root) {

        // The toolbar replaces the host's action bar, which requires an AppCompatActivity host.
        Toolbar toolbar = (Toolbar)root.findViewById(R.id.toolbar);
        TextView titleTextView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.abuse_user_photo);

        // Only end padding is added, set relatively so it flips sides in right-to-left layouts.
        ViewCompat.setPaddingRelative(
                titleTextView,
                0,
                0,
                getResources().getDimensionPixelSize(R.dimen.base_64dp),
                0);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Without this, onOptionsItemSelected would not receive the close icon's home click.
        setHasOptionsMenu(true);
    }

    /**
     * Each code is sent as abuse_cause_id; Unknown(0) is not assigned by any button here.
     */
    public enum UserPhotoReportType {
        Unknown (0),
        Porn    (3),
        Violence(11),
        Spam    (13),
        Fake    (14),
        Child   (18),
        Contacts(20);

        private int code;

        UserPhotoReportType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    Button pornButton;
    Button violenceButton;
    Button spamButton;
    Button alienPhotoButton;
    Button aloneChildrenButton;
    Button hasContactsButton;

    private void setupReportButtons(View root) {

        pornButton              = (Button)root.findViewById(R.id.abuse_porn);
        violenceButton          = (Button)root.findViewById(R.id.abuse_violence);
        spamButton              = (Button)root.findViewById(R.id.abuse_spam);
        alienPhotoButton        = (Button)root.findViewById(R.id.abuse_alien_photo);
        aloneChildrenButton     = (Button)root.findViewById(R.id.abuse_alone_children);
        hasContactsButton       = (Button)root.findViewById(R.id.abuse_has_contacts);

        // Every handler follows one pattern: set the type, tint the pressed button, send. Buttons
        // stay enabled, so each further press sends another request.
        pornButton.setOnClickListener(view -> {
            reportType = UserPhotoReportType.Porn;
            view.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        violenceButton.setOnClickListener(view -> {
            reportType = UserPhotoReportType.Violence;
            view.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        spamButton.setOnClickListener(view -> {
            reportType = UserPhotoReportType.Spam;
            view.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        alienPhotoButton.setOnClickListener(view -> {
            reportType = UserPhotoReportType.Fake;
            view.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        aloneChildrenButton.setOnClickListener(view -> {
            reportType = UserPhotoReportType.Child;
            view.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });

        hasContactsButton.setOnClickListener(view -> {
            reportType = UserPhotoReportType.Contacts;
            view.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendReport();
        });
    }

    private void sendReport() {
        
        // The text parameter is always empty because the sheet has no free-text field.
        Request request = new Request(820);
        
        request.put("photo_id", photo.getUserId());
        request.put("abuse_cause_id", reportType.getCode());
        request.put("text", "");
        
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity(), false) {

            @Override
            public void onRequestCustomError(Request request, Bundle progress) {

                // The server's error_message is shown as-is.
                String errorMessage = progress.getString("error_message");
                ToastHelper.showError(getActivity(), errorMessage);

            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Returns early if the fragment is detached, since getResources and getActivity
                // below need an attached fragment. A null result is treated as nothing to report.
                if (!isAdded()) return;
                if (resultData == null) return;

                ToastHelper.showToast(getActivity(), getResources().getString(R.string.abuse_accepted));
                // RESULT_OK tells the launching screen that the report was accepted, and finishing
                // the activity also removes the sheet.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_profile_abuse_photo, container, false);

        setupToolbar(root);

        if (getArguments() != null) {
            
            getArguments().getString("login");
            photo           = getArguments().getParcelable("photo");
        }

        setupReportButtons(root);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The ic_close indicator set up in setupToolbar arrives as android.R.id.home.
            case android.R.id.home:
                dismiss();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }
}
