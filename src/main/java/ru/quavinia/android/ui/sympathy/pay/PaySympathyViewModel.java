/*
 * Drives the paid super-sympathy flow. Each request method writes to a MutableLiveData trigger,
 * and a switchMap turns that value into a repository call whose LiveData the fragment observes.
 * The price trigger carries no data; setting it only reruns PayRepository.getSympathy. An invoice
 * is requested for a login, and its id is then paired with that login for the send. The target
 * user comes from SympathyRepository's cached user lookup.
 */
package ru.quavinia.android.ui.sympathy.pay;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySend;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

class PaySympathyViewModel extends ViewModel {

    /**
     * The value is never read; only the act of setting it matters.
     */
    private final MutableLiveData<Object> priceRequest = new MutableLiveData<>();
    private final MutableLiveData<String> userRequest = new MutableLiveData<>();

    /**
     * These pairs hold the login first and the invoice id second.
     */
    private final MutableLiveData<Pair<String, Long>> sendRequest = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, Long>> superSendRequest = new MutableLiveData<>();

    private final MutableLiveData<String> invoiceRequest = new MutableLiveData<>();

    private final LiveData<Resource<PaySympathy>> price;
    private final LiveData<Resource<Invoice>> invoice;

    private final LiveData<Resource<SympathySend>> sendResult;
    private final LiveData<Resource<Object>> superSendResult;
    private final LiveData<SympathyUserAndPhotos> userPhotos;

    PaySympathyViewModel(PayRepository payRepository, SympathyRepository sympathyRepository) {
        this.price = Transformations.switchMap(priceRequest,
                ignore -> payRepository.getSympathy());

        this.invoice = Transformations.switchMap(invoiceRequest,
                sympathyRepository::getInvoice);

        // sendSympathyRequest takes the invoice id before the login, so the pair is unpacked in
        // reverse; for example, ("u1", 17L) becomes sendSympathyRequest(17L, "u1").
        this.sendResult = Transformations.switchMap(sendRequest,
                inputData -> sympathyRepository.sendSympathyRequest(inputData.second, inputData.first));

        // respondToSympathy takes the login and then the invoice id, with its last two arguments
        // null.
        this.superSendResult = Transformations.switchMap(superSendRequest,
                inputData -> sympathyRepository.respondToSympathy(inputData.first, inputData.second, null, null));

        this.userPhotos = Transformations.switchMap(userRequest,
                sympathyRepository::getCachedSympathyUser);
    }

    void requestInvoice(String login) {
        this.invoiceRequest.setValue(login);
    }

    LiveData<Resource<PaySympathy>> getPrice() {
        return price;
    }

    public LiveData<SympathyUserAndPhotos> getUserPhotos() {
        return userPhotos;
    }

    LiveData<Resource<Invoice>> getInvoice() {
        return invoice;
    }

    LiveData<Resource<Object>> getSuperSendResult() {
        return superSendResult;
    }

    LiveData<Resource<SympathySend>> getSendResult() {
        return sendResult;
    }

    void requestSend(String login, long invoice) {
        sendRequest.setValue(Pair.create(login, invoice));
    }

    public void requestUserPhotos(String login) {
        // The check compares references, not contents. An equal but distinct login String still
        // resets the trigger and reruns getCachedSympathyUser, while the very same reference is
        // ignored.
        if (userRequest.getValue() != login) {
            userRequest.setValue(login);
        }
    }

    /**
     * null is enough to fire switchMap, and observers of price then follow the new repository
     * LiveData.
     */
    void clearPrice() {
        this.priceRequest.setValue(null);
    }
}
