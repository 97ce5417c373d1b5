/*
 * Entry screen that sends an incoming app link or a stored session to the right screen, and
 * otherwise shows the login layout. onCreate splits the link's path segments into one of several
 * targets: a user page redirect, a competition, the profile with an anchor or link path, a
 * confirmation or cash code sent to the server, or quick authorization. The first match in a fixed
 * priority order wins. For VK login, onActivityResult receives the token, sendVkUserInfo loads the
 * VK profile and sends request 700, and askForEmail keeps showing a dialog until a valid email is
 * sent. Server replies go to DefaultRequestListener subclasses, which show toasts and open the
 * profile, log in or log out.
 */
package ru.quavinia.android.activities.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.quavinia.android.Application;
import ru.quavinia.android.activities.CompetitionActivity;
import ru.quavinia.android.activities.ProfileActivity;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.exceptions.CloseExeptionHandler;
import ru.quavinia.android.gsm.RegistrationIntentService;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.LinkUtils;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.VKUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.EmailUtils;

public class IndexActivity extends FragmentActivity {

    /**
     * Set in sendVkUserInfo's onComplete and read again by askForEmail. The email dialog therefore
     * works only after a VK profile has been loaded.
     */
    VKApiUserFull vkUser;
    /**
     * Filled either from a device account in onEmailRequired or from the dialog input in
     * askForEmail.
     */
    String email;
    /**
     * These values serve as case labels in switch statements, which need compile-time constants;
     * final int fields with constant initializers qualify.
     */
    private final int emailConfirmCode = 33332;
    private final int passwordConfirmCode = 33333;
    private final int deleteConfirmCode = 33334;
    private final int restoreConfirmCode = 33335;
    /**
     * The default set in onCreate when a confirm link's action is not recognised.
     * sendConfirmRequest builds no request for it.
     */
    private final int unknownConfirmCode = 33336;
    private String logTag = getClass().getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, IndexActivity.class);
    }

    /**
     * Takes the activity as a parameter instead of using this, so any activity can start token
     * registration. The service starts only when the Play Services check passes.
     */
    public static void startRegistrationService(Activity activity) {
        BroadcastReceiver registrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                                  Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean(
                        "sentTokenToServer", false);
                if (sentToken) {
                }
            }
        };
        // Получим токен регистрации gcm с учетом мобильного устройства
        if (isPlayServicesAvailable(activity)) {
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            activity.startService(intent);
        }
    }

    /**
     * Maps the confirmation type to one of four request ids. For any other type the request stays
     * null and nothing is sent.
     */
    private void sendConfirmRequest(String confirmCode, int confirmType) {
        Request request = null;
        switch (confirmType) {
            case emailConfirmCode: {
                request = new Request(611);
                break;
            }
            case passwordConfirmCode: {
                request = new Request(612);
                break;
            }
            case deleteConfirmCode: {
                request = new Request(613);
                break;
            }
            case restoreConfirmCode: {
                request = new Request(614);
                break;
            }
            default:
                break;
        }
        if (request != null) {
            request.put("code", confirmCode);
            MyLoveRequestManager.getInstance(this)
                                .execute(request, new DefaultRequestListener(this, false) {
                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        super.onRequestFinished(request, resultData);
                                        String msg = "";
                                        // Bundle.getBoolean returns false when the key is absent,
                                        // so a missing flag is treated as a failed confirmation
                                        // and gets the fail message.
                                        boolean confirmed = resultData.getBoolean("confirmed");
                                        switch (confirmType) {
                                            case emailConfirmCode: {
                                                msg = confirmed ? getResources().getString(R.string.new_email_message_success) : getResources().getString(R.string.new_email_message_fail);
                                                break;
                                            }
                                            case passwordConfirmCode: {
                                                msg = confirmed ? getResources().getString(R.string.new_password_message_success) : getResources().getString(R.string.new_password_message_fail);
                                                break;
                                            }
                                            case deleteConfirmCode: {
                                                msg = confirmed ? getResources().getString(R.string.page_delete_message_success) : getResources().getString(R.string.page_delete_message_fail);
                                                break;
                                            }
                                            case restoreConfirmCode: {
                                                msg = confirmed ? getResources().getString(R.string.page_restore_message_succes) : getResources().getString(R.string.page_restore_message_fail);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        // With an auth cookie, a confirmed deletion logs the user
                                        // out with the message, and every other result opens the
                                        // profile. Without a cookie, only a toast is shown.
                                        if (CookieUtil.hasAuthCookie()) {
                                            if (confirmType == deleteConfirmCode && confirmed) {
                                                AuthHelper.logout(IndexActivity.this, msg);
                                            } else {
                                                showMessageAndOpenProfile(msg);
                                            }
                                        } else {
                                            ToastHelper.showMessage(IndexActivity.this, msg);
                                            // The confirm branch of onCreate never set a layout,
                                            // so the login layout is shown here when there is no
                                            // session.
                                            setContentView(R.layout.activity_index);
                                        }
                                    }

                                    @Override
                                    public void onRequestCustomError(Request request, Bundle resultData) {
                                        String errorMessage = resultData.getString("error_message");
                                        ToastHelper.showError(IndexActivity.this, errorMessage);
                                    }
                                });
        }
    }

    private void processConfirmCode(String cashCode) {
        // Sends the cash code from the link as request 615.
        Request request = new Request(615);
        request.put("code", cashCode);
        MyLoveRequestManager.getInstance(this)
                            .execute(request, new DefaultRequestListener(this, false) {
                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);
                                    String msg = null;
                                    String confirm = null;
                                    boolean success = false;
                                    // A null result leaves msg and confirm null and success false,
                                    // which ends up in neither branch below.
                                    if (resultData != null) {
                                        success = resultData.getBoolean("success");
                                        if (resultData.containsKey("msg")) {
                                            msg = resultData.getString("msg");
                                        }
                                        if (resultData.containsKey("confirm")) {
                                            confirm = resultData.getString("confirm");
                                        }
                                    }
                                    // A non-empty message wins over a confirm value. Local user
                                    // info flags are reset only when the server also reports
                                    // success. If both msg and confirm are empty, nothing more
                                    // happens.
                                    if (!TextUtils.isEmpty(msg)) {
                                        if (success) {
                                            resetUserInfoFlags();
                                        }
                                        showMessageAndOpenProfile(msg);
                                    } else if (!TextUtils.isEmpty(confirm)) {
                                        // The confirm value is passed on to ProfileActivity as an
                                        // extra, and this activity closes.
                                        Intent profileIntent = ProfileActivity.createIntent(IndexActivity.this)
                                                                              .putExtra("confirm", confirm);
                                        startActivity(profileIntent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onRequestCustomError(Request request, Bundle resultData) {
                                    String errorMessage = resultData.getString("error_message");
                                    ToastHelper.showError(IndexActivity.this, errorMessage);
                                }
                            });
    }

    /**
     * Проверяет, доступны ли на устройстве сервисы Google Play.
     *
     * @param activity текущая активити
     * @return true если Google Play services доступны, иначе false
     */
    private static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability instance =
                GoogleApiAvailability.getInstance();
        int resultCode = instance.a(activity);
        // Only SUCCESS counts as available; any other result code returns false.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    private void sendVkUserInfo(final String userEmail) {
        // Asks VK for the listed profile fields, including email, city, country and photos.
        VKRequest request = VKApi.a()
                                 .a(VKParameters.from("fields", "id, first_name, last_name, email, sex, bdate, city, country, photos"));
        request.f = false;
        request.e = 10;
        request.a(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                // A VK API error is shown as an error toast, and login does not continue.
                String errorString = error.e;
                ToastHelper.showError(IndexActivity.this, errorString);
            }

            @Override
            public void attemptFailed(VKRequest request,
                                      int attemptNumber,
                                      int totalAttemptsCount) {
            }

            @Override
            public void onComplete(VKResponse response) {
                // The first element of the returned list is taken as the logged-in user. It is
                // kept in a field so that askForEmail can build the same request again later.
                vkUser = (VKApiUserFull) ((VKList) response.d).a(0);
                // сначала передаем в rest запрос
                Request vkRequest = new Request(700);
                vkRequest.put("service", "vk");
                vkRequest.put("user_id", vkUser.a);
                // VK's sex 1 (female) is sent as "g"; male or unknown as "b".
                vkRequest.put("gender", vkUser.aj == 1 ? "g" : "b");
                // Uses an empty email when none came with the token. The server may then ask for
                // one through onEmailRequired.
                vkRequest.put("email", (TextUtils.isEmpty(userEmail) ? "" : userEmail));
                vkRequest.put("name", String.format("%s %s", vkUser.d, vkUser.e));
                // formatBirthDate returns an empty string for a missing date, which is sent as an
                // empty birthday.
                String birthday = formatBirthDate(vkUser.u);
                vkRequest.put("birthday", TextUtils.isEmpty(birthday) ? "" : birthday);
                // The device locale's language code is converted by LangHelper into the value the
                // server expects.
                vkRequest.put("lang", LangHelper.toServerLang(Locale.getDefault()
                                                                    .getLanguage()));
                // если указан город или страна
                if (vkUser.v != null) {
                    vkRequest.put("city", (vkUser.v.b == null) ? "" : vkUser.v.b);
                }
                if (vkUser.w != null) {
                    vkRequest.put("country", (vkUser.w.b == null) ? "" : vkUser.w.b);
                }
                // добавим изображение
                if (vkUser.p != null && vkUser.p.trim()
                                               .length() > 0) {
                    vkRequest.put("photo_url", vkUser.p);
                }
                MyLoveRequestManager.getInstance(IndexActivity.this)
                                    .execute(vkRequest, new DefaultRequestListener(IndexActivity.this, false) {
                                        @Override
                                        public void onEmailRequired() {
                                            super.onEmailRequired();
                                            Activity instance =
                                                    IndexActivity.this;
                                            if (instance != null) {
                                                AccountManager manager = AccountManager.get(instance);
                                                // ищем емайл среди аккаунтов устройства
                                                for (Account account : manager.getAccounts()) {
                                                    // если имеется привязка емайла
                                                    if (!TextUtils.isEmpty(account.name) && EmailUtils.isValidEmail(account.name)) {
                                                        email = account.name;
                                                        break;
                                                    }
                                                }
                                            }
                                            // запрашиваем емайл у пользователя
                                            askForEmail();
                                        }

                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            // On success, the VK user id is saved in preferences
                                            // and a "vk" login is logged before completeLogin
                                            // finishes the session.
                                            super.onRequestFinished(request, resultData);
                                            // сохраним идентификатор пользователя
                                            AppPreferences instance = AppPreferences.getInstance();
                                            instance.setVkUserId(vkUser.a);
                                            ServerLogger.logLogin("vk");
                                            AuthHelper.completeLogin(IndexActivity.this, resultData);
                                        }
                                    });
            }
        });
    }

    /**
     * Reverses dot-separated date parts and joins them with "-". For example, "5.3.1990" is split
     * into 5, 3 and 1990 and becomes "1990-03-05", while "5.3" becomes "03-05". Null or empty
     * input returns "".
     */
    private String formatBirthDate(String birthDate) {
        String birthDateFormatted = "";
        try {
            if (birthDate != null && !TextUtils.isEmpty(birthDate)) {
                // Pattern.quote is needed because split takes a regular expression, in which an
                // unquoted "." matches any character.
                String[] resultFormat = birthDate.split(Pattern.quote("."));
                for (int i = resultFormat.length - 1; i > -1; i--) {
                    int buff = Integer.valueOf(resultFormat[i]);
                    String value = "";
                    // Values below 10 are zero-padded from the parsed int, so both "5" and "05"
                    // become "05". Larger values keep their original text.
                    value = buff < 10 ? "0" + buff : resultFormat[i];
                    // A separator follows every part except index 0, which is written last.
                    if (i - 1 != -1) {
                        birthDateFormatted += (value + "-");
                    } else {
                        birthDateFormatted += value;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(logTag, "-> parseBirthDate exeption:" + e.getStackTrace()
                                                            .toString());
        }
        return birthDateFormatted;

    }

    /**
     * Updates the user info content provider: rows of type "place" get value 1 and rows of type
     * "suggest_up" get false, in two separate updates.
     */
    private void resetUserInfoFlags() {
        Activity instance = this;
        if (instance != null) {
            ContentResolver contentResolver = this.getContentResolver();
            Uri userInfoUri = UserInfoContentProvider.contentUri;
            ContentValues values = new ContentValues();
            values.put("value", 1);
            contentResolver.update(userInfoUri, values, "type = ?", new String[]{"place"});
            values = new ContentValues();
            values.put("value", false);
            contentResolver.update(userInfoUri, values, "type = ?", new String[]{"suggest_up"});
        }
    }

    public void showMessageAndOpenProfile(String msg) {
        // The toast appears only for a non-empty message, but the profile always opens and this
        // activity always finishes.
        if (!TextUtils.isEmpty(msg)) {
            ToastHelper.showMessage(IndexActivity.this, msg);
        }
        Intent profileIntent = ProfileActivity.createIntent(IndexActivity.this);
        startActivity(profileIntent);
        finish();
    }

    /**
     * Requires vkUser to be set already. A valid input sends request 700 again with the entered
     * email. An invalid input reopens the dialog. Cancel simply closes it.
     */
    public void askForEmail() {
        Activity instance = this;
        if (instance != null) {
            // создаем диалог и поле для ввода адреса в него
            final EditText input = new EditText(this);
            new AlertDialog.Builder(this).setTitle(R.string.input_email)
                                         // добавляем в него поле для ввода
                                         .setView(input)
                                         // создаем кнопку
                                         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int whichButton) {
                                                 email = input.getText()
                                                              .toString();
                                                 if (EmailUtils.isValidEmail(email)) {
                                                     Request vkRequest = new Request(700);
                                                     vkRequest.put("service", "vk");
                                                     vkRequest.put("user_id", vkUser.a);
                                                     vkRequest.put("gender", vkUser.aj == 1 ? "g" : "b");
                                                     vkRequest.put("email", (TextUtils.isEmpty(email) ? "" : email));
                                                     vkRequest.put("name", String.format("%s %s", vkUser.d, vkUser.e));
                                                     String birthday = formatBirthDate(vkUser.u);
                                                     vkRequest.put("birthday", TextUtils.isEmpty(birthday) ? "" : birthday);
                                                     vkRequest.put("lang", LangHelper.toServerLang(Locale.getDefault()
                                                                                                         .getLanguage()));
                                                     // Если указан город или страна
                                                     if (vkUser.v != null) {
                                                         vkRequest.put("city", (vkUser.v.b == null) ? "" : vkUser.v.b);
                                                     }
                                                     if (vkUser.w != null) {
                                                         vkRequest.put("country", (vkUser.w.b == null) ? "" : vkUser.w.b);
                                                     }
                                                     // Добавим изображение
                                                     if (vkUser.p != null && vkUser.p.trim()
                                                                                     .length() > 0) {
                                                         vkRequest.put("photo_url", vkUser.p);
                                                     }
                                                     MyLoveRequestManager.getInstance(IndexActivity.this)
                                                                         .execute(vkRequest, new DefaultRequestListener(IndexActivity.this) {
                                                                             @Override
                                                                             public void onEmailRequired() {
                                                                                 super.onEmailRequired();
                                                                                 // If the server still asks for an email, the dialog
                                                                                 // reopens directly, without searching the device
                                                                                 // accounts again.
                                                                                 askForEmail();
                                                                             }

                                                                             @Override
                                                                             public void onRequestFinished(Request request, Bundle resultData) {
                                                                                 super.onRequestFinished(request, resultData);
                                                                                 // сохраним идентификатор пользователя
                                                                                 AppPreferences instance = AppPreferences.getInstance();
                                                                                 instance.setVkUserId(vkUser.a);
                                                                                 ServerLogger.logLogin("vk");
                                                                                 AuthHelper.completeLogin(IndexActivity.this, resultData);
                                                                             }
                                                                         });
                                                 } else {
                                                     askForEmail();
                                                 }
                                             }
                                         })
                                         // кнопка отмены без обработчика
                                         .setNegativeButton(R.string.cancel, null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // VKSdk.onActivityResult returns true when the result belongs to VK login. Only other
        // results are passed to super.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                String userEmail = res.g;
                // The token's value is passed to sendVkUserInfo as the email for request 700.
                sendVkUserInfo(userEmail);
            }

            @Override
            public void onError(VKError error) {
                // Every VK login error is shown with the same "auth canceled" text.
                String vkAuthCanceledMessage = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showError(IndexActivity.this, vkAuthCanceledMessage);
            }

        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.init(this);
        // Stored session values: appfolder identifies the user's own page, token together with
        // appfolder decides auto-login, and name is matched against two-segment competition links.
        String appfolder = Application.getDataManager().getAppfolder();
        String token = Application.getDataManager().getToken();
        String name = Application.getDataManager().getCompetitionName();
        Crashlytics.c(appfolder);
        String quickAuthKey = null;
        String redirectPath = null;
        String linkPath = null;
        String userAppfolder = null;
        String confirmCode = null;
        // Stays unknown unless a confirm link names one of the four known actions.
        int quickConfirmType = unknownConfirmCode;
        String anchor = null;
        String cashCode = null;
        boolean isCompetition = false;
        Intent intent = getIntent();
        String backTo = null;
        if (intent != null) {
            Uri userPageHandlerPath = intent.getData();
            if (userPageHandlerPath != null) {
                if (LinkUtils.isAppLink(userPageHandlerPath)) {
                    // если была ссылка
                    List<String> segments = userPageHandlerPath.getPathSegments();
                    // Chooses by the number of path segments. More than two means a confirm or
                    // cash link, one means login, an anchor or a redirect, and two means a
                    // competition or a link path.
                    if (segments.size() > 2) {
                        String path = segments.get(0);
                        // если это ссылка подтверждения кода
                        if (path.equalsIgnoreCase("confirm")) {
                            String action = segments.get(1);
                            if (action.equalsIgnoreCase("password")) {
                                quickConfirmType = passwordConfirmCode;
                            } else if (action.equalsIgnoreCase("email")) {
                                quickConfirmType = emailConfirmCode;
                            } else if (action.equalsIgnoreCase("delete")) {
                                quickConfirmType = deleteConfirmCode;
                            } else if (action.equalsIgnoreCase("restore")) {
                                quickConfirmType = restoreConfirmCode;
                            }
                            // The code is always the last segment, so for "/confirm/email/abc"
                            // confirmCode is "abc" and any middle segments are ignored.
                            confirmCode = segments.get(segments.size() - 1);
                        }
                        // если это ссылка на коды кэша
                        else if (path.equalsIgnoreCase("cash") && segments.get(segments.size() - 1)
                                                                          .equalsIgnoreCase("upnow")) {
                            try {
                                // The cash code is the first query value of the link. Any
                                // exception leaves cashCode null, so the cash branch is not taken.
                                cashCode = VKUtil.getQueryValues(userPageHandlerPath.toString())[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (segments.size() == 1) {
                        // Если это одночастная ссылка
                        if (segments.get(0)
                                    .equalsIgnoreCase("login")) {
                            // если это ссылка авторизации
                            Map<String, String> quickAuthParams = VKUtil.parseQueryParams(userPageHandlerPath.toString());
                            backTo = quickAuthParams.get("back_to");
                            quickAuthKey = quickAuthParams.get("auth_key");
                        }
                        // Проверим на ссылку для перехода на вкладку пользователя(пример: /user_appfolder#tab)
                        if (userPageHandlerPath.toString()
                                               .contains("#")) {
                            // The anchor is the text after the last "#" in the full link string.
                            // For example, "/someuser#photos" gives "photos".
                            String[] res = userPageHandlerPath.toString()
                                                              .split(Pattern.quote("#"));
                            anchor = res[res.length - 1];
                        }
                        // если это ссылка перенаправления, и она не ссылается на пользователя приложения, и не ссылка авторизации
                        if (!segments.get(0)
                                     .equalsIgnoreCase(appfolder) && !segments.get(0)
                                                                              .equalsIgnoreCase("login")) {
                            redirectPath = segments.get(0);
                        }
                    } else if (segments.size() == 2) {
                        // If the second segment equals the stored competition name, the first
                        // segment is the competition participant. Otherwise, both segments are
                        // kept as a link path such as "/a/b/".
                        if (segments.get(1)
                                    .equalsIgnoreCase(name)) {
                            userAppfolder = segments.get(0);
                            isCompetition = true;
                        } else {
                            linkPath = "/" + segments.get(0) + "/" + segments.get(1) + "/";
                        }
                    }
                }
            }
        }
        // The branches run in this priority order, so a link sets only the outcome of the first
        // branch that matches. When a redirect link also has an anchor, no page opens and the
        // activity just finishes.
        if (!TextUtils.isEmpty(redirectPath) && !redirectPath.equalsIgnoreCase(appfolder)) {
            if (TextUtils.isEmpty(anchor)) {
                NavigationUtils.openUserPage(this, redirectPath, NavigationSource.empty);
            }
            finish();
        } else if (isCompetition) {
            Intent intentCompetitionActivity = CompetitionActivity.start(this)
                                                                  .putExtra("competition_title", Application.getDataManager()
                                                                                                            .getCompetitionTitle())
                                                                  .putExtra("source_url", Application.getDataManager()
                                                                                                     .getCompetitionSourceUrl())
                                                                  .putExtra("user_login", userAppfolder);
            startActivity(intentCompetitionActivity);
            finish();
        } else if (!TextUtils.isEmpty(anchor)) {
            Intent profileIntent = ProfileActivity.createIntent(this)
                                                  .putExtra("anchor", anchor);
            startActivity(profileIntent);
            finish();
        } else if (!TextUtils.isEmpty(linkPath)) {
            Intent profileIntent = ProfileActivity.createIntent(this)
                                                  .putExtra("linkPath", linkPath);
            startActivity(profileIntent);
            finish();
        } else if (confirmCode != null) {
            sendConfirmRequest(confirmCode, quickConfirmType);
        } else if (cashCode != null) {
            processConfirmCode(cashCode);
        } else if (!TextUtils.isEmpty(quickAuthKey) || !TextUtils.isEmpty(backTo)) {
            Intent quickAuthIntent = QuickAuthActivity.createIntent(this)
                                                      .putExtra("token", quickAuthKey)
                                                      .putExtra("back_to", backTo);
            startActivity(quickAuthIntent);
            finish();
        } else if (!TextUtils.isEmpty(appfolder) && !TextUtils.isEmpty(token)) {
            Crashlytics.a("login", appfolder);
            startRegistrationService(this);
            Intent profileIntent = ProfileActivity.createIntent(IndexActivity.this);
            startActivity(profileIntent);
            finish();
        } else {
            setContentView(R.layout.activity_index);
            // The default uncaught exception handler is installed only on the login screen branch.
            Thread.setDefaultUncaughtExceptionHandler(new CloseExeptionHandler(this, IndexActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this)
                       .a(this);
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, the reverse of the order used in onStart.
        GoogleAnalytics.getInstance(this)
                       .c(this);
        super.onStop();
    }
}
