/*
 * Starts the app inside Robolectric against the local test server, seeded first with three users,
 * a chat between two of them, a commented and liked photo, and a like and a gift for anna. With no
 * screen property it runs the launcher path: the splash screen, then the web activity that the
 * splash asked to start. With -Dscreen it logs in as anna, builds the named activity's intent from
 * the -Dextra.* properties and starts it. Either way it prints the screen's texts and draws it to
 * target/screen.png, and the server is always stopped at the end.
 */
package ru.quavinia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import server.MyLoveServer;

/**
 * The app's start in its host (Robolectric): the server stand-in on 127.0.0.1, the app pointed at
 * it through its own settings, then the launcher; or, with -Dscreen=<activity class> (and
 * -Dextra.<name>=<value> for what its intent carries), a login as a user the stand-in knows and
 * that screen. Prints what the screen shows and draws it to target/screen.png. Run by the
 * README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MyLoveServer server = Screens.server();
        // Screens.user ignores the duplicate-login error, so a second run in the same sandbox
        // keeps these users as they were.
        Screens.user("anna", "secret", "Anna");
        Screens.user("maria", "secret", "Maria");
        Screens.user("olga", "secret", "Olga");
        // a conversation for the chat screens to show
        server.sendMessage("maria", "anna", "Привет, Анна! :)");
        server.sendMessage("anna", "maria", "Привет! Как дела?");
        server.sendMessage("maria", "anna", "Отлично, спасибо!");
        // a photo of maria's (the first photo, id 1000) with comments and a like, for the photo screens
        long photo = server.addPhoto("maria", false, "На море");
        server.commentPhoto("olga", photo, "Красивое фото!");
        server.commentPhoto("maria", photo, "Спасибо :)");
        server.likePhoto("olga", photo);
        // notifications for the notifications list: a like and a gift
        server.like("maria", "anna", false);
        // Calls the server as olga, so anna's notifications hold a gift from olga next to maria's
        // like.
        server.callAs("olga", "pay/surprise#pay-free", "{\"login\": \"anna\", \"surprise_id\": \"1\", \"text\": \"Hi!\"}");
        Activity activity;
        // The empty default selects the launcher path below.
        String screen = System.getProperty("screen", "");
        try {
            if (screen.isEmpty()) {
                Robolectric.buildActivity(SplashActivity.class).setup();
                // Robolectric only records the activity the splash asks for, so that intent is
                // taken here and the activity built by hand.
                Intent next = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
                activity = Robolectric.buildActivity(AppWebActivity.class, next).setup().get();
                // Drains the main looper so work the web activity posted during setup has run
                // before its texts are read.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                Screens.login("anna", "secret");
                Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
                // Every system property named extra.<name> becomes one intent extra; substring(6)
                // drops the six-character prefix, so -Dextra.contact=maria gives the extra contact
                // with value maria.
                for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
                    String key = p.getKey().toString();
                    if (key.startsWith("extra.")) {
                        putExtra(intent, key.substring(6), p.getValue().toString());
                    }
                }
                activity = Screens.start(type, intent);
            }
            Screens.show(activity, new File(System.getProperty("user.dir"), "target/screen.png"));
        } finally {
            // In finally so the server stops even when a screen fails to start or to draw.
            server.stop();
        }
    }

    /** 12 is an int, 12L a long, true/false a boolean, anything else a string. */
    private static void putExtra(Intent intent, String name, String value) {
        // The int pattern is tried first, so 12 becomes an int and only 12L a long; a digit run
        // too big for an int, such as 3000000000, fails in Integer.parseInt with
        // NumberFormatException, and True stays a string because the boolean check is
        // case-sensitive.
        if (value.matches("-?\\d+")) {
            intent.putExtra(name, Integer.parseInt(value));
        } else if (value.matches("-?\\d+L")) {
            // Strips the trailing L before parsing, so -7L gives the long -7.
            intent.putExtra(name, Long.parseLong(value.substring(0, value.length() - 1)));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(name, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(name, value);
        }
    }
}
