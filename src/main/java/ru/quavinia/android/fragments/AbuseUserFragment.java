/*
 * Shows a form for complaining about a user, with a spinner of reasons and a free-text message. On
 * submit it maps the spinner position to a cause id and checks that a reason is chosen and that
 * the trimmed message has at least 4 characters. It then sends the login, cause id and message
 * through the request manager and closes the host activity. The login arrives through arguments
 * set by newInstance, and the action bar gets a custom title view when the host is an
 * AppCompatActivity.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;

public class AbuseUserFragment extends BaseFragment {
	
	// Cause ids in the order of R.array.complain_values; -1 means no reason chosen
	private static final int[] causeIds = { -1, 22, 24, 25, 27, 68, 28 };
	
	private TextView messageField;
	private Spinner reasonSpinner;
	private String[] reasons;
	
	private View submitButton;

	private String login;
	
	public AbuseUserFragment() {
	}

	/**
	 * The login travels in arguments so it survives fragment recreation; onCreateView reads it
	 * back under the same "login" key.
	 */
	public static AbuseUserFragment newInstance(final String login) {
		
		Bundle args = new Bundle();
		args.putString("login", login);

		AbuseUserFragment fragment = new AbuseUserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void configureActionBar() {
		// Other kinds of host keep their default action bar untouched.
		if (getActivity() instanceof AppCompatActivity) {
			
			setCustomActionBar( (AppCompatActivity) getActivity());
		}
	}
	
	public void setCustomActionBar (AppCompatActivity supportActivity) {

		// Assumes the host activity has a support action bar, because the result is used without a
		// null check.
		ActionBar actionBar = supportActivity.getSupportActionBar();

		// The home icon and built-in title are hidden so only the inflated custom view with the
		// complaint title shows.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = LayoutInflater.from(supportActivity);
		View customActionBar = inflater.inflate(R.layout.action_bar_simple, null);

		((TextView) customActionBar.findViewById(R.id.action_bar_title)).setText(getString(R.string.complain_title));
		actionBar.setCustomView(customActionBar);

		actionBar.setDisplayShowCustomEnabled(true);
	}

	void sendComplaint() {
		
		// The spinner position indexes causeIds directly, so complain_values must match it in
		// length and order. For example, position 0 gives -1 and the error toast, and position 2
		// gives cause 24.
		int causeId = causeIds[reasonSpinner.getSelectedItemPosition()];
		
		if (causeId < 0) {
			ToastHelper.showError(getActivity(), R.string.choose_reason_for_complain);
		} else {
			String message = messageField.getText().toString();
			// Trimmed length decides: "  ab  " becomes "ab", length 2, which is rejected, while
			// "spam" passes.
			if (!TextUtils.isEmpty(message.trim()) && message.trim().length() >= 4) {
				Request request = new Request(630);
				request.put("login", login);
				request.put("cause_id", causeId);
				request.put("message", message.trim());

				Activity activity = getActivity();
				// A detached fragment has no activity, and then nothing is sent.
				if (activity != null) {
					// The success toast and finish happen right after queueing, without waiting
					// for the server; the listener gets the outcome later.
					ToastHelper.showToastRes(activity, R.string.complaint_was_sent);

					MyLoveRequestManager.getInstance(activity).execute(request, new DefaultRequestListener(getActivity()));
					activity.finish();
				}
			} else {
				ToastHelper.showError(getActivity(), R.string.complain_reason_require);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View root = inflater.inflate(R.layout.fragment_abuse, null);
		
		reasonSpinner = (Spinner) root.findViewById(R.id.abuse_reason);
		messageField = (TextView) root.findViewById(R.id.abuse_message);
		submitButton = root.findViewById(R.id.abuse_submit);

		configureActionBar();
	
		// Requires arguments from newInstance, because getArguments() is used without a null
		// check.
		this.login = getArguments().getString("login");
	
		reasons = getResources().getStringArray(R.array.complain_values);
		reasonSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_text_left_item, reasons) );
	
		submitButton.setOnClickListener(view -> sendComplaint());
	
		return root;
	}

}
