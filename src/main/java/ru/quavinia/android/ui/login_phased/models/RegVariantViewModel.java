/*
 * Asks the server for the registration variant and copies the returned fields into AppPreferences:
 * the muid, whether phased phone registration is allowed, the phone prefix and, in one case, the
 * registration phase screen. fetchRegVariant either enqueues the request with the shared callback
 * or runs it blocking on the calling thread, and both routes end in handleResponse. Only the async
 * route reports progress through the status LiveData, which gets "READY" after any response and
 * "ERROR" after a network failure.
 */
package ru.quavinia.android.ui.login_phased.models;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;

/**
 * Класс вьюмодель для проверки регистрационного варианта на стороне сервера
 */
public class RegVariantViewModel extends ViewModel {

    private static final String logTag = RegVariantViewModel.class.toString();

    private MyLoveService service;
    /**
     * Holds "READY" or "ERROR"; postValue lets it be set from any thread, and it stays unset when
     * the blocking route is used.
     */
    MutableLiveData<String> status = new MutableLiveData<>();

    /**
     *
     * @param service - сервис для работы с сервером через retrofit, передается через конструктор класса фабрики
     */
    public RegVariantViewModel(MyLoveService service) {
        this.service = service;
    }

    /**
     * Возвращает статус выполнения запроса
     */
    public MutableLiveData<String> getStatus() {
        return status;
    }

    /**
     * Коллбэк для выполнения асинхронного запроса на получение регистрационного варианата с сервера
     */
    private Callback<CommandResponse<Object>> callback = new Callback<CommandResponse<Object>>() {
        @Override
        public void onResponse(Call<CommandResponse<Object>> call, Response<CommandResponse<Object>> response) {
            handleResponse(response);
            status.postValue("READY");
        }

        @Override
        public void onFailure(Call<CommandResponse<Object>> call, Throwable t) {
            status.postValue("ERROR");
        }
    };

    /**
     * Метод выполнения запроса (синхронного или асинхронного) на получение регистрационного варианта
     * @param async - выполнить асинхронный запрос
     */
    public void fetchRegVariant(boolean async) {
        if (async) {
            service.getRegistrationPhoneInfo().enqueue(callback);
        } else {
            try {
                // execute blocks until the response arrives, so this branch must not run on the
                // main thread; an IOException is only printed and no status is posted.
                handleResponse(service.getRegistrationPhoneInfo().execute());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Метод обработки полученного ответа
     * @param response - ответ сервера
     */
    private void handleResponse(Response<CommandResponse<Object>> response) {
        if (response.body() != null) {
            if (response.body().getData() != null) {
                Log.d(logTag, "---------------> getRegVariant SUCCESS | response = " + response.body().getData().toString());

                // The cast assumes data is a JSON object; Gson turns such an object into a
                // LinkedTreeMap when the target type is Object, so the keys are the JSON field
                // names.
                LinkedTreeMap responseBody = (LinkedTreeMap) response.body().getData();

                for (Object key : responseBody.keySet()) {
                    Log.d(logTag, "----------> response.key = " + key.toString() + " | value = " + responseBody.get(key));
                }

                if (responseBody.containsKey("muid") && responseBody.get("muid") != null) {
                    Log.d(logTag, "--------------> set muid: " + (String)responseBody.get("muid"));
                    AppPreferences.getInstance().setMuid((String)responseBody.get("muid"));
                }

                if (responseBody.containsKey("allow_phone") && responseBody.get("allow_phone") != null) {
                    // allow_phone must be a JSON boolean for this cast to hold; its value is
                    // stored as the phased-registration flag whether it is true or false.
                    Boolean is_phased_reg = (Boolean)responseBody.get("allow_phone");
                    if (is_phased_reg != null) {
                        Log.d(logTag, "------------------> AppPreferences setIsPhaseReg = " + is_phased_reg);
                        AppPreferences.getInstance().setIsPhaseReg(is_phased_reg);

                        if (is_phased_reg) {
                            if (responseBody.containsKey("phone_prefix") && responseBody.get("phone_prefix") != null) {
                                Log.d(logTag, "--------------> set phone_prefix = " + (String)responseBody.get("phone_prefix"));
                                AppPreferences.getInstance().setPhonePrefix((String)responseBody.get("phone_prefix"));
                            }

                            //если сервер не требует подтверждения по телефону, переводим со стадии 3 на стадию 4
                            if (CookieUtil.hasCredentials(AppPreferences.getInstance()) && !responseBody.containsKey("need_confirm_by_phone") && AppPreferences.getInstance().getRegistrationPhaseScreen() == 3) {
                                AppPreferences.getInstance().setRegistrationPhaseScreen(4);
                            }
                        }
                    } else {
                        Log.d(logTag, "------------> is_phased_reg = NULL !!!");
                    }
                }


            } else if (response.body().getError() != null) {
                Log.e(logTag, "---------------> getRegVariant ERROR ! err = " + response.body().getError().toString());
            }
        }
    }
}
