/*
 * Runs the phased registration flow: a pager of six steps that cannot be swiped, under a progress
 * bar, with back and login buttons whose visibility follows the selected step. onCreateView
 * inflates and binds the views, onViewCreated attaches a new adapter, and onActivityCreated then
 * passes the OAuth arguments to that adapter and restores the step saved in AppPreferences, so
 * these callbacks depend on running in that order. Page changes go through pageChangeListener into
 * openScreen2 and the progress bar, and the back button moves backwards through
 * goToPreviousScreen. The pager, adapter, scroll view and fragment manager are held in static
 * fields so that goToPhase and scrollToBottom can drive the flow without an instance.
 */
package ru.quavinia.android.ui.login_phased;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dating.mylove.R;

import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.widget.CustomViewPager;

public class MainRegistrationFragment extends Fragment {

    private final static String logTag = MainRegistrationFragment.class.toString();

    /**
     * OAuth values that handleOauthArguments4 reads from the arguments and forwards to the adapter
     * for the first page.
     */
    String authCode;
    String authState;
    String authService;

    /**
     * These are static so goToPhase and scrollToBottom can reach the pager and scroll view without
     * an instance; each new view overwrites them, and destroying that view clears them.
     */
    static NestedScrollView mainScrollView;
    static FragmentManager fragmentManager;
    static CustomViewPager viewPager = null;
    static RegistrationPagerAdapter pagerAdapter = null;

    ProgressBar progressBar;
    ImageButton backButton;
    ImageView indexLogo;
    Button loginButton;

    private AppPreferences preferences;

    public MainRegistrationFragment() {
    }

    /**
     * Each newly selected step updates the header buttons through openScreen2 and sets the
     * progress bar; the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(logTag, "------------> onPageSelected() position = " + position);
            openScreen2(position);

            progressBar.setProgress(getProgressPercent(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Sets the saved registration back to a fresh start at step 0: it is marked new and in
     * progress, given status code 101, and its stored data is cleared. goToPreviousScreen calls
     * this when the user backs out to the first step.
     */
    private void resetRegistrationState() {
        AppPreferences.getInstance().setNewRegistration(true);
        AppPreferences.getInstance().setRegistrationStatus(101);
        AppPreferences.getInstance().setRegistrationPhaseScreen(0);
        AppPreferences.getInstance().setRegistrationInProgress(true);
        AppPreferences.getInstance().setRegistrationData(null);
    }

    /**
     * handleOauthArguments4 reads these three keys back during onActivityCreated.
     */
    public static MainRegistrationFragment newInstance(String authCode, String state, String service) {
        Bundle args = new Bundle();
        args.putString("authCode", authCode);
        args.putString("authState", state);
        args.putString("authService", service);
        MainRegistrationFragment fragment = new MainRegistrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the OAuth values from the arguments and hands them to the adapter, whose getItem
     * passes them to the fragment for page 0 when it builds that page. The adapter must already
     * exist from onViewCreated; if it does not, the values stay only in this fragment's fields and
     * an error is logged.
     */
    private void handleOauthArguments4() {

        Bundle b = getArguments();
        Log.d(logTag, "----------> handleOauthArguments()");

        if (b != null) {

            authCode = b.getString("authCode");
            authState = b.getString("authState");
            authService = b.getString("authService");

            if (pagerAdapter != null) {

                pagerAdapter.setOauthArguments(authCode, authState, authService);

            } else {
                Log.e(logTag, "-----------> mPagerAdapter is null ! #2");
            }
        } else {

            Log.e(logTag, "---------> arguments is null !");
        }

    }

    /**
     * Moves the flow to a step without needing a fragment instance. A phase outside 0 to
     * getCount()-1, or a missing pager or adapter, is ignored silently; a valid phase is saved to
     * preferences before it is shown, so a recreated fragment restores it.
     */
    public static void goToPhase(int phase, Bundle bundle) {

        if (pagerAdapter != null && viewPager != null && phase >= 0 && phase < pagerAdapter.getCount()) {
            AppPreferences.getInstance().setRegistrationPhaseScreen(phase);
            viewPager.setCurrentItem(phase);

            // The bundle goes to whichever fragment the adapter last recorded in setPrimaryItem;
            // if none has been recorded, the bundle is dropped.
            if (pagerAdapter.getCurrentFragment() != null) {

                pagerAdapter.getCurrentFragment().setArguments(bundle);
            }
        }
    }

    /**
     * Scrolls down by one full height of the scroll view, animated; when no view is bound, nothing
     * happens.
     */
    public static void scrollToBottom() {

        if (mainScrollView != null) {
            mainScrollView.smoothScrollBy(0, mainScrollView.getHeight());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The statics are cleared only while they still point at this fragment's own pager, so
     * destroying an older instance's view does not wipe the fields that a newer instance set in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && viewPager == root.findViewById(R.id.viewPager)) {
            mainScrollView = null;
            fragmentManager = null;
            viewPager = null;
            pagerAdapter = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "---------------> onViewCreated() MainRegistrationFragment");

        // A new adapter is made for every new view; it has to exist before onActivityCreated calls
        // handleOauthArguments4 and restores the saved step.
        pagerAdapter = new RegistrationPagerAdapter(getFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // With swiping off, steps change only through setCurrentItem calls in goToPhase,
        // goToPreviousScreen and the restore in onActivityCreated.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Sets progress for the item already shown, because the listener fires only on later page
        // changes.
        progressBar.setProgress(getProgressPercent(viewPager.getCurrentItem()));


        backButton.setOnClickListener(v -> {
            goToPreviousScreen();
        });

        // openLoginScreen reads this static manager to find the fragment in the content container.
        fragmentManager = getFragmentManager();
    }

    /**
     * Progress is the 1-based step over the page count, as a percentage truncated by the int cast:
     * with six pages, step 0 gives (1/6)*100 = 16.67, so 16; step 2 gives 50; step 5 gives 100. It
     * needs pagerAdapter to be set.
     */
    public int getProgressPercent(int screenPosition) {

        return (int) ((float) (screenPosition + 1) / (float) pagerAdapter.getCount() * 100f);
    }

    /**
     * Looks up the platform dimension status_bar_height by name and returns 0 when it is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sets up the header for the step where the user picks an activation method: the keyboard is
     * hidden, back is shown and login is hidden.
     */
    public void openActivateMethodScreen() {
        Log.d(logTag, "-----------------> openActivateMethodScreen");

        AppViewsHelper.hideKeyboard(getActivity());

        backButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }

    public void openActivateScreen() {
        Log.d(logTag, "-----------------> openActivateScreen");

        AppViewsHelper.hideKeyboard(getActivity());

        backButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }

    /**
     * Leaves the pager and puts the photo upload screen for the saved gender into the whole
     * content container, on the back stack; both header buttons are hidden first.
     */
    public void openAddPhotoScreen3() {
        Log.d(logTag, "-----------------> openAddPhotoScreen()");

        backButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);

        AppViewsHelper.hideKeyboard(getActivity());

        AddRegPhotoFragment addRegPhotoFragment =
                AddRegPhotoFragment.newInstance(AppPreferences.getInstance().getGender());
        ActivityUtils.replaceFragment(getFragmentManager(), R.id.content, addRegPhotoFragment, true);
    }

    /**
     * Hides both buttons, so the header gives no way back from the code confirmation step.
     */
    public void openCodeConfirmScreen2() {
        Log.d(logTag, "-----------------> openCodeConfirmScreen()");

        backButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
    }

    public void openEmailConfirmScreen2() {
        Log.d(logTag, "-----------------> openEmailConfirmScreen()");

        backButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the content with the login screen, then after 400 ms removes the fragment that was
     * in the content container; when that fragment was this registration fragment, the pager's
     * current page is removed first. The container fragment and the adapter are captured before
     * the replace, so the delayed task still reaches them if onDestroyView clears the static
     * fields in the meantime.
     */
    public void openLoginScreen() {
        Fragment currFragment = fragmentManager.findFragmentById(R.id.content);
        RegistrationPagerAdapter adapter = pagerAdapter;

        AppViewsHelper.hideKeyboard(getActivity());
        Fragment loginFragment = new LoginFragment();
        ActivityUtils.replaceFragment(getFragmentManager(), R.id.content, loginFragment, true);

        new Handler().postDelayed(() -> {

            if (currFragment != null) {
                Log.d(logTag, "-----------> removeFragment: " + currFragment);

                if (currFragment instanceof MainRegistrationFragment) {

                    if (adapter != null && adapter.getCurrentFragment() != null) {

                        Log.d(logTag, "-----------> removeFragment: #2 " + adapter.getCurrentFragment());
                        ActivityUtils.removeFragment(getFragmentManager(), adapter.getCurrentFragment());
                    } else {
                        Log.d(logTag, "-----------> removeFragment: #2 error ! mPagerAdapter.getCurrentFragment() is null !");
                    }
                }

                ActivityUtils.removeFragment(getFragmentManager(), currFragment);

            } else {
                Log.e(logTag, "----------> removeFragment: error ! currFragment is null !");
            }
        }, 400);
    }

    public void openMainRegScreen2() {
        Log.d(logTag, "-----------------> openMainRegScreen()");

        backButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);

    }

    /**
     * Maps a pager position to its header state; positions 2 and 3 share one setup, and a position
     * outside 0 to 5 changes nothing.
     */
    public void openScreen2(int screenPosition) {
        Log.d(logTag, "-----------> openScreen(): screenPosition = " + screenPosition);
        switch (screenPosition) {
            case 0: {

                openMainRegScreen2();
            }
            break;
            case 1: {

                openActivateMethodScreen();
            }
            break;
            case 2:
            case 3: {

                openActivateScreen();
            }
            break;

            case 4: {

                openCodeConfirmScreen2();
            }
            break;

            case 5: {

                openEmailConfirmScreen2();
            }
            break;
        }
    }

    /**
     * Normally steps back by one. From 3 it goes to 1, from 2 it also goes to 1, and from 1 it
     * goes to 0, which also resets the saved registration. At step 0, or before the adapter has
     * recorded a position (-1), the target is negative and nothing happens.
     */
    public void goToPreviousScreen() {
        int currPosition = pagerAdapter.getCurrentPosition();
        int prevPosition = currPosition - 1;

        // The phone activation screen goes back to the activation method choice
        if (pagerAdapter.getCurrentPosition() == 3) {
            prevPosition = 1;
        }

        int newPosition = prevPosition;

        if (newPosition >= 0) {

            switch (newPosition) {
                case 0: {

                    resetRegistrationState();
                }
                break;
            }

            viewPager.setCurrentItem(newPosition);
        }

    }

    /**
     * Restores the flow from the saved step once the view and adapter exist, and wires the login
     * button and the logo.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences = AppPreferences.getInstance();
        Log.d(logTag, "---------------> onActivityCreated() MainRegistrationFragment | " +
                "registrationPhaseScreen = " + preferences.getRegistrationPhaseScreen());

        preferences.setRegistrationScreenOpened(true);

        handleOauthArguments4();

        // When the saved step is 3, the soft keyboard is forced open on restore.
        if (preferences.getRegistrationPhaseScreen() == 3) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // Saved values below 6 are pager steps and are shown directly; 111 is a separate value
        // that opens the photo screen outside the pager.
        if (preferences.getRegistrationPhaseScreen() < 6) {

            viewPager.setCurrentItem(preferences.getRegistrationPhaseScreen());

            boolean cookieExist = CookieUtil.hasCredentials(AppPreferences.getInstance());

            // The comet channel starts only for a restored step after the first and only when
            // stored credentials exist; a fresh start at step 0 does not start it.
            if (preferences.getRegistrationPhaseScreen() != 0
                    && cookieExist) {

                Log.d(logTag, "--------------> startComet() #2");
                Realplexer.startRegComet(getContext(), getFragmentManager(), preferences.getCometChannel());
            }

        } else if (preferences.getRegistrationPhaseScreen() == 111) {

            openAddPhotoScreen3();
        }

        loginButton.setOnClickListener(v -> {

            openLoginScreen();
        });

        indexLogo.setOnClickListener(view -> {
            // The logo opens the developer screen only when the package named in this check is
            // installed on the device.
            if (AndroidUtils.isPackageInstalled("com.dating.dev", getContext().getPackageManager())) {
                ActivityUtils.openDevScreen(getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(logTag, "-------------> onActivityResult(): MainRegistrationFragment");

        // Results are forwarded only to the social sign-in page, and only while step 0 is current;
        // on other steps they go nowhere.
        if (pagerAdapter != null) {

            if (pagerAdapter.getCurrentPosition() == 0) {

                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment != null && fragment instanceof RegistrationSocialFragment) {

                    ((RegistrationSocialFragment) fragment).onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * Inflates the layout, binds the views and stores the pager and scroll view in static fields,
     * then sizes the pager once after the first layout pass.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_index_phased,
                container, false);
        Log.d(logTag, "---------------> onCreateView() MainRegistrationFragment");


        indexLogo = root.findViewById(R.id.index_logo);
        viewPager = root.findViewById(R.id.viewPager);
        mainScrollView = root.findViewById(R.id.main_scroll_view);
        backButton = root.findViewById(R.id.back_button);
        loginButton = root.findViewById(R.id.login_button);
        progressBar = root.findViewById(R.id.progressBarReg);
        backButton.setVisibility(View.GONE);

        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call so the sizing runs once;
                        // on JELLY_BEAN and later the newer removal method is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mainScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mainScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        int[] coordinates = new int[2];
                        progressBar.getLocationOnScreen(coordinates);
                        Rect rect = new Rect();
                        Window win = getActivity().getWindow();
                        win.getDecorView().getWindowVisibleDisplayFrame(rect);

                        // Status bar height
                        int statusBarHeight = getStatusBarHeight();
                        int bottomMargin = 0;
                        if (getContext() != null) {
                            // Get custom bottom margin
                            bottomMargin = ActivityUtils.dpToPx(getContext(), 3.0F);
                        }

                        // Screen height
                        int displayMetricsHeight = ActivityUtils.getScreenHeight(getActivity());

                        // The pager fills the space from the progress bar's top down to the screen
                        // height, minus the status bar and a 3 dp margin. For example, a screen of
                        // 1920 px, a bar top at 300, a status bar of 72 and a margin of 9 px give
                        // 1920 - 300 - 72 - 9 = 1539.
                        int viewPagerHeight = displayMetricsHeight - coordinates[1] - statusBarHeight - bottomMargin;
                        viewPager.setViewPagerHeight(viewPagerHeight);
                    }

                });

        return root;
    }
}
