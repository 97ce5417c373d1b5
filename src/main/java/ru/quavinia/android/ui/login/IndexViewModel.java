/*
 * Holds the login screen's server requests as LiveData chains. Each request has an input LiveData,
 * and Transformations.switchMap turns every new input value into a fresh repository or service
 * call whose result the screen observes. The login and registration requests read their fields
 * directly. The captcha and rename requests carry their arguments in the input value itself. A
 * switchMap calls its repository only while its result has an active observer, and a new input
 * value drops the previous source.
 */
package ru.quavinia.android.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.MyResponse;
import ru.quavinia.android.api.vo.CaptchaRecreate;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.repository.CaptchaRepository;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.vo.Captcha;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Registration;
import ru.quavinia.android.vo.Resource;

/**
 * The login screen's requests: the login, the quick registration (by name, or by name and
 * e-mail), the captcha that a registration may ask for, and a new name for a signed-in user. Each
 * request runs when its trigger is set and reads the values set before it.
 */
public class IndexViewModel extends ViewModel {

    /**
     * The trigger values carry no data. Each setValue(null) still counts as a new value, so the
     * mapped request runs again.
     */
    private final MutableLiveData<Object> loginTrigger = new MutableLiveData<>();
    private final LiveData<MyResponse<Login, LoginError>> loginResult;
    private final MutableLiveData<Object> registrationTrigger = new MutableLiveData<>();
    private final LiveData<MyResponse<Registration, RegistrationError>> registrationResult;
    private final MutableLiveData<Object> activateTrigger = new MutableLiveData<>();
    private final LiveData<MyResponse<Registration, RegistrationError>> activateResult;
    /**
     * Holds [uid, token]. The switchMap reads index 0 as the uid and index 1 as the token.
     */
    private final MutableLiveData<String[]> captchaAnswer = new MutableLiveData<>();
    private final LiveData<Resource<Captcha>> captchaCheckResult;
    private final MutableLiveData<String[]> captchaVerify = new MutableLiveData<>();
    private final LiveData<Resource<Captcha>> captchaResult;
    private final MutableLiveData<String> captchaRecreate = new MutableLiveData<>();
    private final LiveData<Resource<CaptchaRecreate>> captchaRecreateResult;
    private final MutableLiveData<String> commandName = new MutableLiveData<>();
    private final LiveData<CommandResponse<Object>> commandResult;

    /**
     * These are not LiveData, so changing them starts no request. Only a trigger does.
     */
    private String login;
    private String loginPassword;
    private String name;
    private String email;
    private String password;
    private String captchaCode;

    public IndexViewModel(MyLoveService service) {
        LoginRepository loginRepository = LoginRepository.getInstance(service);
        RegistrationRepository registrationRepository = RegistrationRepository.getInstance(service);
        CaptchaRepository captchaRepository = CaptchaRepository.Companion.getInstance(service);

        // Reads login and loginPassword at the moment the trigger changes, not when the lambda is
        // created.
        loginResult = Transformations.switchMap(loginTrigger, o -> loginRepository.loginLive(login, loginPassword));
        // The password is the partner id that a registration is counted for.
        registrationResult = Transformations.switchMap(registrationTrigger,
                o -> registrationRepository.registerQuick(name, email, password, null));
        // The same registerQuick call as the registration request, but with a null e-mail and the
        // current captchaCode, where the registration request sends the e-mail and a null code.
        activateResult = Transformations.switchMap(activateTrigger,
                o -> registrationRepository.registerQuick(name, null, password, captchaCode));
        captchaCheckResult = Transformations.switchMap(captchaAnswer, a -> captchaRepository.solveCaptchaWithToken(a[0], a[1]));
        captchaResult = Transformations.switchMap(captchaVerify, a -> captchaRepository.solveCaptcha(a[0], a[1]));
        captchaRecreateResult = Transformations.switchMap(captchaRecreate, captchaRepository::recreateCaptcha);
        // Calls the service directly, with no repository in between.
        commandResult = Transformations.switchMap(commandName, service::setUsername);
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLoginPassword(String password) {
        this.loginPassword = password;
    }

    public void triggerLogin() {
        // LiveData requires setValue to be called on the main thread and throws otherwise.
        loginTrigger.setValue(null);
    }

    public LiveData<MyResponse<Login, LoginError>> getLoginResult() {
        return loginResult;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The answer to the server's need_force, sent with the next registration by name. */
    public void setCaptchaCode(String code) {
        // Only the activate request reads this code.
        this.captchaCode = code;
    }

    /** Registration by name and e-mail. */
    public void triggerRegistration() {
        registrationTrigger.setValue(null);
    }

    public LiveData<MyResponse<Registration, RegistrationError>> getRegistrationResult() {
        return registrationResult;
    }

    /** Registration by name (the phased registration's first stage). */
    public void triggerActivate() {
        activateTrigger.setValue(null);
    }

    public LiveData<MyResponse<Registration, RegistrationError>> getActivateResult() {
        return activateResult;
    }

    /** A reCAPTCHA token for the captcha uid. */
    public void setCaptchaAnswer(String uid, String token) {
        // A new array is made on each call, so the switchMap sees a new value and runs the check
        // again.
        captchaAnswer.setValue(new String[]{uid, token});
    }

    public LiveData<Resource<Captcha>> getCaptchaCheckResult() {
        return captchaCheckResult;
    }

    /** The text read from the captcha picture. */
    public void setCaptchaVerify(String uid, String solution) {
        captchaVerify.setValue(new String[]{uid, solution});
    }

    public LiveData<Resource<Captcha>> getCaptchaResult() {
        return captchaResult;
    }

    public void reloadCaptcha(String uid) {
        captchaRecreate.setValue(uid);
    }

    public LiveData<Resource<CaptchaRecreate>> getCaptchaRecreateResult() {
        return captchaRecreateResult;
    }

    /** A new name for the signed-in user. */
    public void setCommandName(String name) {
        // Each name set here runs service.setUsername again through commandResult.
        commandName.setValue(name);
    }

    public LiveData<CommandResponse<Object>> getCommandResult() {
        return commandResult;
    }
}
