/*
 * Sends registration-stage submissions to the server and exposes each server reply as LiveData.
 * Each request is wired as a switchMap from a trigger (or, for the activation method, from the
 * input itself) to a service call, so a request runs only when its result LiveData is observed and
 * its source changes. Inputs are held in separate MutableLiveData fields and read at the moment
 * the trigger fires, so a caller sets the input first and then fires the trigger. The email, phone
 * and code triggers are set only by the clear methods.
 */
package ru.quavinia.android.ui.login_phased.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.MyResponse;
import ru.quavinia.android.api.vo.ConfirmPhoneError;
import ru.quavinia.android.vo.ConfirmPhoneInfo;

public class SubmitStageViewModel extends ViewModel {

    private MutableLiveData<String> emailInput = new MutableLiveData<>();
    private MutableLiveData<Object> emailTrigger = new MutableLiveData<>();
    private LiveData<CommandResponse<Object>> emailResult;

    private MutableLiveData<String> phoneInput = new MutableLiveData<>();
    private MutableLiveData<Boolean> phoneFlag = new MutableLiveData<>();
    private MutableLiveData<Object> phoneTrigger = new MutableLiveData<>();
    private LiveData<MyResponse<ConfirmPhoneInfo, ConfirmPhoneError>> phoneResult;

    private MutableLiveData<String> activationInput = new MutableLiveData<>();
    private LiveData<CommandResponse<Object>> activationResult;

    private MutableLiveData<String> codeInput = new MutableLiveData<>();
    private MutableLiveData<Object> codeTrigger = new MutableLiveData<>();
    private LiveData<CommandResponse<Object>> codeResult;

    private MutableLiveData<Object> telegramTrigger = new MutableLiveData<>();

    private MyLoveService service;

    public SubmitStageViewModel(MyLoveService service) {
        this.service = service;

        // switchMap calls the function for every value the trigger gets, null included, and drops
        // the previous request's LiveData, so only the latest reply reaches observers.
        codeResult = Transformations.switchMap(codeTrigger,
                o -> requestCode(codeInput.getValue()));
        emailResult = Transformations.switchMap(emailTrigger,
                o -> requestEmail(emailInput.getValue()));
        phoneResult = Transformations.switchMap(phoneTrigger,
                o -> requestPhoneConfirm(phoneInput.getValue(), phoneFlag.getValue()));
        // Here the input is the source: every setActivationInput call sends a new
        // activation_method request while the result is observed.
        activationResult = Transformations.switchMap(activationInput,
                s -> requestActivationMethod(s));
        Transformations.switchMap(telegramTrigger,
                o -> requestTelegramActivation());
    }

    /**
     * Stage numbers sent per step: 1 for the activation method, 2 for Telegram activation, 3 for
     * the code, 5 for the email.
     */
    private LiveData<CommandResponse<Object>> requestTelegramActivation() {
        return service.submitRegistrationStage("activate_telegram",
                2,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                "date_city");
    }

    private LiveData<CommandResponse<Object>> requestActivationMethod(String activationMethod) {
        return service.submitRegistrationStage("activation_method",
                1,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                activationMethod);
    }

    private LiveData<CommandResponse<Object>> requestCode(String s) {
        return service.submitRegistrationStage("code",
                3,
                s,
                null,
                null,
                null,
                null,
                null,
                null,
                "date_city");
    }

    private LiveData<CommandResponse<Object>> requestEmail(String s) {
        return service.submitRegistrationStage("email",
                5,
                null,
                null,
                null,
                null,
                null,
                s,
                true,
                null);
    }

    /**
     * phoneFlag is unboxed into b here, so setPhoneFlag must have been given a non-null value
     * before the phone trigger fires.
     */
    private LiveData<MyResponse<ConfirmPhoneInfo, ConfirmPhoneError>> requestPhoneConfirm(String s, boolean b) {
        return service.setPhoneSettings(s, b);
    }

    /**
     * Setting null still counts as a change for switchMap, so while getEmailResult is observed
     * this sends the email held in emailInput.
     */
    public void clearEmailTrigger() {
        emailTrigger.setValue(null);
    }

    public void clearPhoneTrigger() {
        phoneTrigger.setValue(null);
    }

    public void clearCodeTrigger() {
        codeTrigger.setValue(null);
    }

    public LiveData<CommandResponse<Object>> getActivationResult() {
        return activationResult;
    }

    public LiveData<CommandResponse<Object>> getCodeResult() {
        return codeResult;
    }

    public LiveData<CommandResponse<Object>> getEmailResult() {
        return emailResult;
    }

    public LiveData<MyResponse<ConfirmPhoneInfo, ConfirmPhoneError>> getPhoneResult() {
        return phoneResult;
    }

    /**
     * Not cached: each call returns whatever LiveData the service gives for a fresh
     * getPhoneSettings call.
     */
    public LiveData<CommandResponse<ConfirmPhoneInfo>> getPhoneInfo() {
        return service.getPhoneSettings();
    }


    /**
     * Like the other setters, this uses setValue, so it must be called on the main thread.
     */
    public void setCodeInput(String s) {
        codeInput.setValue(s);
    }

    public void setEmailInput(String s) {
        emailInput.setValue(s);
    }

    public void setPhoneFlag(Boolean b) {
        phoneFlag.setValue(b);
    }

    public void setPhoneInput(String s) {
        phoneInput.setValue(s);
    }

    public void setActivationInput(String s) {
        activationInput.setValue(s);
    }
}
