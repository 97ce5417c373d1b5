/*
 * Shared plumbing that runs app screens under Robolectric against a local HTTPS server. server()
 * starts that server once for the sandbox, makes the JVM trust its certificate and points the
 * app's settings at it on every call; login() signs in through the app's own repository, and
 * start() builds an activity and settles it. Because replies arrive on other threads and
 * Robolectric only records started services, settle() and until() keep running recorded
 * RestService starts and the main looper until the screen goes quiet or a condition holds.
 * texts(), find() and show() then read the view tree.
 */
package ru.quavinia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ru.quavinia.android.api.MyResponse;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.service.RestService;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.vo.Login;
import server.MyLoveServer;

/**
 * What the screen tests and the start share: the server stand-in with the app pointed at it
 * through its own settings, a login through the app's own login call, a screen started from its
 * intent, and what the screen shows.
 */
public final class Screens {

    /** One server per test sandbox: the app's API singletons hold the first base URL they see. */
    private static MyLoveServer server;
    /**
     * Kept with the server so every later call can point that test's fresh settings at the same
     * address.
     */
    private static String baseUrl;

    private Screens() {
    }

    /** The server stand-in, started once; the app (its settings are new each test) pointed at it. */
    public static MyLoveServer server() throws IOException {
        // The server is started only on the first call; later calls only re-apply the settings
        // below.
        if (server == null) {
            server = new MyLoveServer();
            // start() returns the base URL the app is to use; the trust-store properties below
            // must be set before the first HTTPS connection, because the JVM's default SSL context
            // reads them once when it is built.
            baseUrl = server.start();
            // the device trusts the stand-in's certificate, as a developer's device trusts its dev server's
            System.setProperty("javax.net.ssl.trustStore", server.trustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", "comet-pass");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // The API and server addresses both get the same base URL, so every call the app makes
        // goes to the local server.
        AppPreferences.getInstance().setApiUrl(baseUrl);
        AppPreferences.getInstance().setServerUrl(baseUrl);
        AppPreferences.getInstance().setDevServer(true);
        // DataDroid's connection keeps the stored server too (no host rewrite)
        AppPreferences.getInstance().setProduction(true);
        return server;
    }

    /** A user the stand-in knows (added once per sandbox). */
    public static void user(String login, String password, String name) throws IOException {
        // Makes sure the server runs and the settings point at it before the user is added.
        MyLoveServer s = server();
        try {
            // A repeated login throws IllegalArgumentException, which is ignored, so a second call
            // with another name or password keeps the first user unchanged.
            s.registerUser(login, password, name);
        } catch (IllegalArgumentException alreadyThere) {
            // the same sandbox's earlier test added it
        }
    }

    /** Logs in through the app's login call and keeps the session as the login screen does (AuthHelper.onLoggedIn, no screen started). */
    public static Login login(String login, String password) throws IOException {
        // Called for its side effect: the app's login call must go to this server's address.
        server();
        // await runs the main looper until the LiveData holds a response, or fails after 20 s.
        MyResponse<Login, LoginError> response = await(LoginRepository.getInstance(Application.getApi()).loginLive(login, password));
        // A response without a result is a refused login, and its error goes into the assertion
        // message.
        if (response.getResult() == null) {
            throw new AssertionError("login refused: " + response.getError());
        }
        // The null takes the place where the login screen passes itself, which is why no screen is
        // started.
        AuthHelper.onLoggedIn(null, response.getResult());
        // the realtime channel of the last test's user ends, as when another user signs in
        stopChannel();
        return response.getResult();
    }

    /** Ends the realtime channel that an earlier screen or test left polling (Realplexer is one per process). */
    public static void stopChannel() {
        // Only a running channel is stopped; when none runs, nothing is touched.
        if (ru.quavinia.android.comet.Realplexer.isRunning()) {
            ru.quavinia.android.comet.Realplexer.getInstance(RuntimeEnvironment.getApplication()).forceStop();
        }
    }

    /** The intent that the code's own start(...) makes, called from a plain activity. */
    public static Intent intentOf(java.util.function.Consumer<Activity> start) {
        // A bare platform Activity is the caller, so the returned intent is just what start(...)
        // builds; null comes back when it starts nothing.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Starts the activity from its intent, and lets its first requests come back. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // the host gives each test a cache folder of its own, while FileProvider keeps the first one's
        try {
            // The static map that holds the first test's folder is emptied, so the next use is set
            // up for this test's cache folder.
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup() takes the activity through create, start and resume; settle() then lets its
        // first server replies land.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return started;
    }

    /** Runs the DataDroid requests that the app queued: RestService, which Robolectric does not start by itself. */
    public static void runRequests() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Takes each recorded service start in turn until none is left; starts of other services
        // are dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (RestService.class.getName().equals(next.getComponent().getClassName())) {
                // Robolectric records service starts but does not run them, so the request service
                // is built and its command run here by hand.
                Robolectric.buildService(RestService.class, next).create().startCommand(0, 1);
            }
        }
    }

    /** Runs a DataDroid request as the screens send it and waits for its result. */
    public static Bundle request(Request request) {
        // An AtomicReference carries the bundle out of the listener to the waiting loop below.
        AtomicReference<Bundle> answer = new AtomicReference<>();
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new DefaultRequestListener(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        answer.set(resultData);
                    }
                });
        // Fails after 20 s when the request never finishes, and also when it finishes with a null
        // bundle, since null reads as no answer yet.
        until(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs the main looper until it has stayed idle for a while (answers from the server arrive on other threads). */
    public static void settle() {
        long quietSince = System.currentTimeMillis(), end = quietSince + 10000;
        // Loops while under the 10 s cap and not yet 300 ms quiet; a service run moves quietSince
        // 1.5 s ahead, so the loop then goes on at least 1.8 s more, and any pending looper work
        // restarts the 300 ms.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (runStartedServices()) {
                // a started service answers on its own thread: give its answer time to come back
                quietSince = System.currentTimeMillis() + 1500;
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // max keeps a future mark set by a service run from being pulled back to now.
                quietSince = Math.max(quietSince, System.currentTimeMillis());
            }
            // Idled on every turn, so work posted just now runs even inside the quiet window.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** The link processor keeps the first context it was given (an earlier test's): the next one is made anew. */
    public static void forgetLinkProcessor() throws ReflectiveOperationException {
        java.lang.reflect.Field links = ru.quavinia.android.utils.LinkProcessorImpl.class.getDeclaredField("instance");
        links.setAccessible(true);
        // The null target works because the field is static.
        links.set(null, null);
    }

    /** Runs the main looper until the condition holds (or fails after 20 s: a loaded machine is slow). */
    public static void until(BooleanSupplier condition) {
        // Runs started services as well as the looper, since a reply may need a request service to
        // run first.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any waiting, so one that already holds returns at once
        // without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen never got there");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Runs the request services that the app started (DataDroid's RestService): the host only
     * records a started service. Whether there was one.
     */
    private static boolean runStartedServices() {
        boolean ran = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            // A start without a component, such as an implicit intent, is skipped instead of
            // failing.
            if (intent.getComponent() != null && RestService.class.getName().equals(intent.getComponent().getClassName())) {
                // startCommand(0, 1) passes no flags and start id 1.
                Robolectric.buildService(RestService.class, intent).create().startCommand(0, 1);
                ran = true;
            }
        }
        return ran;
    }

    /** Observes the LiveData until it holds a value, running the main looper. */
    public static <T> T await(LiveData<T> live) {
        // An observer that does nothing keeps the LiveData active so it loads; it is never
        // removed.
        live.observeForever(value -> { });
        // A LiveData that holds null counts as not loaded, so one that never gets a value fails
        // after 20 s.
        until(() -> live.getValue() != null);
        return live.getValue();
    }

    /** The text of every visible text view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Uses the same walk as show, so a web view appears as its last loaded URL.
        collect(root, texts);
        return texts;
    }

    /** The first visible view showing this text (a list is scrolled to it), or an assertion error. */
    public static View find(View root, String text) {
        View found = findIn(root, text);
        // Only when the plain search fails are the visible lists scrolled one position at a time,
        // idling the looper so new rows are bound, until the text turns up.
        for (RecyclerView list : lists(root, new ArrayList<>())) {
            // found == null in the loop test stops the scrolling at the first hit, and a list
            // without an adapter is passed over.
            for (int i = 0; found == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                found = findIn(root, text);
            }
        }
        // The failure message lists every visible text, which shows what the screen had instead.
        if (found == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        return found;
    }

    private static View findIn(View view, String text) {
        // An invisible or gone view hides its whole subtree, so its children are not searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match: a view showing Maria Ivanova does not match Maria;
        // contentEquals also compares styled text by its characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so the first match in child order wins.
                View found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> lists) {
        // A hidden list is left out, but its children are still walked, so a visible list inside
        // it is collected.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) lists.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), lists);
        }
        return lists;
    }

    /** Prints what the window shows and draws it to the given PNG. */
    public static void show(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String line : texts(root)) {
            System.out.println("  " + line);
        }
        // A view that has not been laid out has size 0, and a bitmap needs at least 1 by 1, hence
        // the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to " + png);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A web view's page holds no text views, so its last loaded URL is listed instead.
        if (view instanceof WebView) {
            texts.add("WebView loading " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so the waiting loops go on and the
            // caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
