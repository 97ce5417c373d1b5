/*
 * Shows one feedback category, with its title, its HTML text and an optional message form, and
 * sends the user's message to the server along with details about the device. The category comes
 * from the arguments set by one of the two factory methods. onCreateView reads it, decides from
 * the stored auth token whether the user is logged in, builds the device JSON once and binds the
 * views. On submit, the fields are checked and a request goes through the request manager. When it
 * finishes, the keyboard is hidden, a toast is shown and the host activity finishes with
 * RESULT_OK.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.views.HtmlTextView;

public class SendFeedbackFragment extends Fragment {
    TextView title;
    HtmlTextView text;

    EditText email;
    EditText login;
    EditText message;

    View noauthForm;
    View form;

    private boolean loggedIn;
    private String categoryId;

    private String jsonInfo;
    /**
     * Minute-precision pattern for the time field of the device JSON. The instance is static, so
     * every fragment shares it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Collects the OS release, the device name, the pixel resolution as width x height (for
     * example 1080x1920), the current local time, and the total internal and external storage
     * sizes into one JSON string. If a JSONException occurs, it is printed and whatever was put
     * before it is returned.
     */
    private String buildDeviceInfo() {

        // date

        Calendar c = Calendar.getInstance();
        String nowDateStr = dateFormat.format(c.getTime());


        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        String resolution = width + "x" + height;

        JSONObject object = new JSONObject();
        try {
            object.put("android", Build.VERSION.RELEASE);
            object.put("device", Build.DEVICE);
            object.put("screen", resolution);
            object.put("time", nowDateStr);
            object.put("internal_memory", getInternalMemorySize());
            object.put("external_memory", getExternalMemorySize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Passes the whole parcelable category under the key category. onCreateView checks for this
     * key before falling back to category_id.
     */
    public static SendFeedbackFragment newInstance(FeedbackCategory category) {
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        SendFeedbackFragment fragment = new SendFeedbackFragment();
        fragment.g(args);
        return fragment;
    }

    /**
     * Passes only an id. onCreateView then builds a textarea category whose title and text come
     * from the admin advice strings.
     */
    public static SendFeedbackFragment newInstanceById(String categoryId) {
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);
        SendFeedbackFragment fragment = new SendFeedbackFragment();
        fragment.g(args);
        return fragment;
    }

    /**
     * Reads both the injected views and loggedIn, so both must be set first. Only a category whose
     * type is textarea (in any case) shows the message form. The no-auth fields are shown only
     * when there is no token.
     */
    private void bindCategory(FeedbackCategory category) {
        title.setText(category.getTitle());
        String html = category.getText();
        html = html.replaceAll("mylove\\:\\/\\/",
                String.format("%s://", "mylove"));
        HtmlTextHelper.setHtml(getActivity(), this.text, html, false, null);

        if (category.getType().equalsIgnoreCase("textarea")) {
            form.setVisibility(View.VISIBLE);
        } else {
            form.setVisibility(View.GONE);
        }

        noauthForm.setVisibility(!loggedIn ? View.VISIBLE : View.GONE);
    }

    // Bound to the submit button by the view injector
    public void submitFeedback() {
        // The checks run in order and stop at the first failure. Logged-in users skip the email,
        // email format and name checks, so only an empty message can block them.
        String emailS = email.getText().toString();
        String loginS = login.getText().toString();

        String messageS = message.getText().toString();
        if (TextUtils.isEmpty(emailS) && !loggedIn) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_email));
        } else if (!EmailUtils.isValidEmail(emailS) && !loggedIn) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_correct_email));
        } else if (TextUtils.isEmpty(loginS) && !loggedIn) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_your_name));
        } else if (TextUtils.isEmpty(messageS)) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_message_text));
        } else {
            // Name and email are added only for anonymous users. Message, category id and the
            // device JSON built in onCreateView are always sent.
            Request request = new Request(601);
            if (!loggedIn) {
                request.put("uname", loginS);
                request.put("email", emailS);
            }
            request.put("message", messageS);
            request.put("category_id", categoryId);
            request.put("json_info", jsonInfo);
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {


                    // The base listener runs first. The rest is skipped if the fragment is no
                    // longer attached to an activity.
                    super.onRequestFinished(request, resultData);

                    FragmentActivity activity = SendFeedbackFragment.this.getActivity();
                    if (activity != null) {
                        InputMethodManager inputManager = (InputMethodManager)
                                SendFeedbackFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        // The keyboard is hidden only when some view has focus, because the window
                        // token comes from that view.
                        if (activity.getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(SendFeedbackFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        // Category id 77, compared ignoring case, gets a different confirmation
                        // text from every other category.
                        if (categoryId.equalsIgnoreCase("77")) {
                            ToastHelper.showMessage(SendFeedbackFragment.this.getActivity(), R.string.ready);
                        } else {
                            ToastHelper.showMessage(SendFeedbackFragment.this.getActivity(), R.string.feedback_was_sent);
                        }

                        // Reports success to whatever started the host activity and then closes
                        // it, which also closes this form.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }

            });
        }
    }


    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns an empty string when external storage is not mounted, and the JSON field then stays
     * blank.
     */
    public String getExternalMemorySize() {
        String size = "";
        if (isExternalStorageMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            // Total bytes = block count × block size, and the long block size makes the product a
            // long. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which
            // formatBytes turns into 3,906MB.
            long total = statFs.getBlockCount() * blockSize;
            size = formatBytes(total);
        }
        return size;
    }

    public String getInternalMemorySize() {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long total = statFs.getBlockCount() * blockSize;
        return formatBytes(total);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupActionBar runs before injection because it needs only the host activity, not this
        // layout.
        View v = inflater.inflate(R.layout.fragment_send_feedback, null);
        setupActionBar();
        ButterKnife.inject(this, v);

        Bundle args = getArguments();

        if (args != null) {
            FeedbackCategory category;
            // Without arguments this block is skipped, so categoryId, jsonInfo and the bound text
            // are never set.
            if (args.containsKey("category")) {
                category = args.getParcelable("category");
                categoryId = category.getId();
            } else {
                categoryId = args.getString("category_id");
                category = new FeedbackCategory();
                category.setId(categoryId);
                category.setTitle(getResources().getString(R.string.send_admin_advice_title));
                category.setText(getResources().getString(R.string.send_admin_advice_text));
                category.setType("textarea");
            }

            // Any non-empty stored auth token counts as logged in.
            loggedIn = !TextUtils.isEmpty(AppPreferences.getInstance().getAuthToken());
            jsonInfo = buildDeviceInfo();
            bindCategory(category);
        }

        return v;
    }

    /**
     * Divides by 1024 at most twice using integer division, so the largest unit is MB and
     * fractions are dropped. For example, 1536 gives 1KB, while 500 gives 500 with no suffix.
     */
    public  String formatBytes(long bytes) {
        String retStr = "";
        String postfix = null;

        if (bytes >= 1024) {
            postfix = "KB";
            bytes = bytes / 1024;
            if (bytes >= 1024) {
                postfix = "MB";
                bytes = bytes / 1024;
            }
        }

        //Insert a , every 3 digits from right
        StringBuilder strB = new StringBuilder(Long.toString(bytes));
        // Starts three digits from the right and moves left, stopping before index 0 so no leading
        // comma appears. For example, 4768 becomes 4,768, and 123 is left unchanged.
        for (int i = strB.length() - 3; i > 0; i -= 3) {
            strB.insert(i, ',');
        }
        //Add the letter for size
        if (postfix != null) {
            strB.append(postfix);
        }

        retStr = strB.toString();
        return retStr;
    }

    public void setupActionBar() {
        // A host that is neither type gets no custom action bar.
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupSimpleActionBar((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof ActionBarActivity) {
            setupSimpleActionBar((ActionBarActivity) getActivity());
        }
    }

    /**
     * Inflates the simple action bar layout, sets its title text from the help page string and
     * installs it as the action bar's custom view.
     */
    public void setupSimpleActionBar(ActionBarActivity activity) {

        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().c(false);

        LayoutInflater inflater = LayoutInflater.from(activity);

        View customView = inflater.inflate(R.layout.action_bar_simple, null);

        TextView title = (TextView) customView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(a(R.string.page_help));
        // Set the custom view
        activity.getSupportActionBar().setCustomView(customView);
        activity.getSupportActionBar().d(true);
    }
}
