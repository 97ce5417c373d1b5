/*
 * Runs the login, user, user-info and counter repositories against the local MyLoveServer that
 * Screens shares across tests. Results are read in two ways: LiveData results are polled by the
 * await helper while Robolectric's main looper is idled, and RxJava results are taken with
 * blockingFirst on the test thread. Session state passes through AppPreferences: a test stores the
 * cookie, and muid where needed, and later requests read it from there. The Room database lives as
 * long as the sandbox, so the stream checks filter for the values a test just wrote instead of
 * taking the first emission.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.api.MyResponse;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.model.configuration.Counters;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.UserInfo;
import ru.quavinia.android.Screens;
import server.MyLoveServer;

/**
 * The repositories of the native screens against the server stand-in, reached through the app's
 * own settings (the API URL, and the dev-server flag that skips the production host rewrite).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /** The sandbox's one server (Screens): the repositories are singletons holding the first service. */
    private MyLoveServer server;

    @Before
    public void pointTheAppAtTheServer() throws IOException {
        // Asked for again before each test, but per the field's comment this is always the same
        // server that the singleton repositories already point at.
        server = Screens.server();
        // Registers the user that every test here signs in as, with the display name the user-info
        // assertions compare against.
        Screens.user("anna", "secret", "Anna");
    }

    /** Observes the LiveData until it holds a value that is not loading, running the main looper. */
    private static <T> T await(LiveData<T> live) throws InterruptedException {
        // LiveData only produces values for a source that has an active observer, so this no-op
        // observer is what makes the repository start its work.
        live.observeForever(value -> { });
        // The deadline is 10 seconds of wall-clock time, polled every 10 ms by the sleep below.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, such as values posted from network
            // threads. Without this, a posted value never reaches getValue under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            T value = live.getValue();
            // A value that is not a Resource, such as a MyResponse, counts as soon as it is
            // non-null. A Resource counts only once it leaves LOADING, so SUCCESS and ERROR both
            // return.
            if (value != null && !(value instanceof Resource && ((Resource<?>) value).status == Resource.Status.LOADING)) {
                return value;
            }
            Thread.sleep(10);
        }
        // Fails the test when the deadline passes, so a missing answer cannot hang the run.
        throw new AssertionError("no answer");
    }

    @Test
    public void loginKeepsTheSessionThatLaterRequestsSend() throws Exception {
        MyResponse<Login, LoginError> response = await(LoginRepository.getInstance(Application.getApi()).loginLive("anna", "secret"));

        Login login = response.getResult();
        // A successful login carries no error, and its result is read as the signed-in login.
        assertNull(response.getError());
        assertEquals("anna", login.getLogin());
        // what the login screen keeps: the session cookie and muid, sent by HeadersInterceptor
        AppPreferences.getInstance().setCookie(login.getCookie());
        AppPreferences.getInstance().setMuid(login.getMuid());

        // This call succeeds only because of the cookie and muid stored above.
        // userInfoWithoutSessionIsRefused makes the same call without them and gets ERROR.
        Resource<UserInfoResponse> info = await(UserRepository.getInstance(Application.getApi()).getUserInfo(null));
        assertEquals(Resource.Status.SUCCESS, info.status);
        assertEquals("Anna", info.data.getUserInfo().getName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheLoginError() throws Exception {
        MyResponse<Login, LoginError> response = await(LoginRepository.getInstance(Application.getApi()).loginLive("anna", "wrong"));

        assertNull(response.getResult());
        // A wrong password yields code 19, with an entry under password in the error data.
        // RestServiceTest checks the same code through the request-manager path.
        assertEquals(Integer.valueOf(19), response.getError().getCode());
        assertNotNull(response.getError().getData().getPassword());
    }

    @Test
    public void userInfoWithoutSessionIsRefused() throws Exception {
        // No cookie is stored in this test, so the request is made without a session.
        Resource<UserInfoResponse> info = await(UserRepository.getInstance(Application.getApi()).getUserInfo(null));

        assertEquals(Resource.Status.ERROR, info.status);
        // Code 9 arrives in extra, not in the data; SettingsRepositoryTest expects the same value
        // for its call made without a session.
        assertEquals(9, info.extra);
    }

    @Test
    public void fetchedUserInfoIsStoredInRoomAndReadBack() throws Exception {
        // openSession creates the session on the server directly, with no login request. Only its
        // cookie is stored.
        Map<String, String> session = server.openSession("anna");
        AppPreferences.getInstance().setCookie(session.get("cookie"));
        Resource<UserInfoResponse> info = await(UserRepository.getInstance(Application.getApi()).getUserInfo("anna"));

        UserInfoRepository repository = Injection.provideUserInfoRepository();
        // Stores the fetched display name. The assertions below show that the row keeps the key
        // "name" in nickname and the value in login.
        repository.setName(info.data.getUserInfo().getName());

        // The filter skips the empty list Room may emit before the write lands. The timeout turns
        // a row that never appears into a test failure.
        List<UserInfo> stored = repository.getUserInfos()
                .filter(list -> !list.isEmpty()).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals("name", stored.get(0).nickname);
        assertEquals("Anna", stored.get(0).login);
    }

    @Test
    public void loginFlagsAreStoredSideBySide() {
        UserInfoRepository repository = Injection.provideUserInfoRepository();
        // an earlier test's realtime channel would store its own user's flags over these
        Screens.stopChannel();
        // as Realplexer stores them after a login
        repository.setActivated(true);
        repository.setVip(true);
        repository.setLang("ru");

        // Turns the rows into a map from nickname to login, the same key/value layout as the name
        // row. Collectors.toMap throws if two rows share a nickname.
        Map<String, String> values = repository.getUserInfos()
                .map(list -> list.stream().collect(Collectors.toMap(info -> info.nickname, info -> info.login)))
                // the database outlives a test in the sandbox: wait for the values just stored
                .filter(map -> "true".equals(map.get("is_activated")) && "true".equals(map.get("is_vip"))
                        && "ru".equals(map.get("lang")))
                .timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals("true", values.get("is_activated"));
        assertEquals("true", values.get("is_vip"));
        assertEquals("ru", values.get("lang"));
    }

    @Test
    public void countersAreStoredAndReadBack() {
        CounterRepository repository = Injection.provideCounterRepository();
        // contains compares against a fresh Counter, so both the filter and the assertion depend
        // on Counter's equals matching by value.
        repository.saveCounter(new Counter(2L, "cash", 150));

        // other tests of the sandbox may have stored counters already: wait for this one
        List<Counter> counters = repository.getCounters()
                .filter(list -> list.contains(new Counter(2L, "cash", 150))).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertTrue(counters.contains(new Counter(2L, "cash", 150)));
    }

    @Test
    public void countersAreFetchedForTheSession() throws Exception {
        // Seeds the server-side counters for the session user, so the expected values 150 and 3
        // come only from this test.
        server.setCounter("anna", "cash", 150);
        server.setCounter("anna", "unread", 3);
        AppPreferences.getInstance().setCookie(server.openSession("anna").get("cookie"));

        // as Realplexer.processCountersUpdate asks for them
        Counters counters = Application.getUtilModelApi()
                .getCounters(RequestUtil.buildRequest("util", "counters", null)).execute().body().getCounters();
        // execute() is Retrofit's synchronous call on the test thread, so no looper idling is
        // needed here. The server's cash and unread values come back through getCash and
        // getUnreadMessages.
        assertEquals(150, counters.getCash());
        assertEquals(3, counters.getUnreadMessages());
    }
}
