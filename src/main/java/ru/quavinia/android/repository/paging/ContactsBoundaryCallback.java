/*
 * Loads the contacts of one folder into the database page by page as the paged list reaches its
 * end. onZeroItemsLoaded fetches the first page, onItemAtEndLoaded reads the stored next-page
 * token and fetches after it, and refreshContacts replaces the stored contacts with a fresh first
 * page. Each fetch stores the server's next token as a Page keyed by the Contact class name and
 * the folder, which the following end-of-list load reads back. Paging requests go through
 * PagingRequestHelperExt, so only one request of each type runs at a time and its network state is
 * exposed; makeRequest decides whether boundary events fetch anything.
 */
package ru.quavinia.android.repository.paging;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagingRequestHelper;

import com.dating.mylove.R;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Contacts;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.PagingRequestHelperExt;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Page;

public class ContactsBoundaryCallback extends PagedList.BoundaryCallback<ContactAndLastMessage> {

    private static final String TAG = ContactsBoundaryCallback.class.toString();

    boolean isFirstStart;

    /**
     * Holds the call most recently started by fetchContacts or refreshContacts, and
     * refreshContacts' failure handler checks its cancelled flag.
     */
    Call<CommandResponse<Contacts>> contactsCall;

    /**
     * Page size sent with every contacts request.
     */
    private static final Integer PAGE_SIZE = 50;


    private final MyLoveService service;
    private final MyLoveDatabase database;
    private final PagingRequestHelperExt requestHelper;

    private AppExecutors executors;

    /**
     * When false, boundary callbacks only set boundaryReached and fetch nothing. setMakeRequest
     * changes it.
     */
    boolean makeRequest;
    /**
     * Set true by either boundary callback and not reset anywhere in this class.
     */
    boolean boundaryReached = false;

    private String folder;
    private String sortKey;
    private String filterKey;

    private final LiveData<NetworkState> networkState;

    public ContactsBoundaryCallback(String folder,
                                    MyLoveService service,
                                    MyLoveDatabase database,
                                    AppExecutors executors,
                                    String sortKey,
                                    String filterKey,
                                    boolean makeRequest) {

        this.folder = folder;
        this.service = service;
        this.database = database;
        this.executors = executors;
        this.sortKey = sortKey;
        this.filterKey = filterKey;
        this.makeRequest = makeRequest;

        isFirstStart = true;
        requestHelper = new PagingRequestHelperExt(executors.getNetworkIO());
        networkState = requestHelper.getNetworkState();
    }

    @Override
    public void onZeroItemsLoaded() {
        Log.d(TAG, "----------> onZeroItemsLoaded() | isMakeRequest = " + makeRequest);
        boundaryReached = true;
        if (makeRequest)
            requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, (PagingRequestHelper.Request.Callback callback) -> {
                // A null token asks the server for the first page.
                fetchContacts(folder, null, callback);
            });
    }


    public PagingRequestHelperExt getRequestHelper() {
        return requestHelper;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public boolean isBoundaryReached() {
        return boundaryReached;
    }

    @Override
    public void onItemAtEndLoaded(ContactAndLastMessage itemAtEnd) {
        Log.d(TAG, "----------> onItemAtEndLoaded() | isMakeRequest = " + makeRequest + " | isFirstStart = " + isFirstStart);
        boundaryReached = true;
        if (makeRequest)
            requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, (PagingRequestHelper.Request.Callback callback) -> executors.getDiskIO().execute(() -> {
                Log.d(TAG, "-----------> getPage() Contact.class.getName = " + Contact.class.getName() + " | folder = " + folder);
                Page page = database.pageDao().getByNameAndExtra(Contact.class.getName(), folder);
                String psNext = null;
                if (page != null && page.getNext() != null) {
                    psNext = page.getNext();
                }
                fetchContacts(folder, psNext, callback);
            }));
    }

    /**
     * The folder parameter shadows the field and is used for the request and for storage. The
     * returned LiveData is created fresh on each call and is separate from the request helper's
     * state.
     */
    public LiveData<NetworkState> refreshContacts(String folder) {
        MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
        networkState.setValue(NetworkState.RUNNING);

        contactsCall = service.getContacts(folder, null, PAGE_SIZE, sortKey, filterKey);
        Log.d(TAG, "----------------> call contact-list2 ----- #2");

        contactsCall.enqueue(new Callback<CommandResponse<Contacts>>() {
            @Override
            public void onResponse(Call<CommandResponse<Contacts>> call, Response<CommandResponse<Contacts>> response1) {
                if (!response1.isSuccessful()) {
                    Log.d(TAG, "--------------> error refreshing contacts !#1");
                    networkState.postValue(NetworkState.failedWithMessage("Error refreshing contacts!#1_1"));
                    return;
                }

                if (response1.body() != null && response1.body().getData() != null) {
                    Contacts result = response1.body().getData();
                    List<Contact> contacts = result != null ? response1.body().getData().getContacts() : Collections.emptyList();


                    executors.getDiskIO().execute(() -> {
                        // Clears all contacts and contact page tokens and stores the new first
                        // page in one transaction. The new token is inserted after the transaction
                        // commits.
                        database.runInTransaction(() -> {

                            database.contactsDao().clearAll();
                            database.pageDao().deleteByName(Contact.class.getName());

                            database.contactsDao().addContacts(contacts, folder);

                        });


                        String psNext = null;
                        if (result != null) {
                            psNext = result.getPsNext();
                            Log.d(TAG, "----------------> result.getPsNext() = " + psNext + " | folder = " + folder);
                        }

                        database.pageDao().insert(new Page(Contact.class.getName(), null, psNext, folder));

                        networkState.postValue(NetworkState.SUCCESS);
                    });
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<Contacts>> call, Throwable t) {
                // When the call was cancelled, no failure is posted, so the returned state stays
                // RUNNING.
                if (!contactsCall.isCanceled()) {

                    Log.d(TAG, "--------------> error refreshing contacts !#2 message = t.getMessage() = " + t.getMessage() + " | t.getCause() = " + t.toString());
                    // Unknown-host and timeout failures report a connection error; other failures
                    // report a generic error. setValue is fine here because Retrofit delivers
                    // callbacks on the main thread on Android.
                    if (t instanceof UnknownHostException || (t.getMessage() != null && t.getMessage().equals("timeout"))) {
                        networkState.setValue(NetworkState.failedWithCode(R.string.error_connection_error));
                    } else {
                        networkState.setValue(NetworkState.failedWithMessage("Error refreshing contacts!#2_1"));
                    }
                } else
                    Log.e(TAG, "--------------> refreshContacts: request was cancelled!");
            }

        });

        return networkState;
    }

    /**
     * Fetches the page after the token next, where null means the first page. On success it
     * appends the contacts and stores the next token before recordSuccess; every failure path
     * calls recordFailure so that the helper's retry can run the request again.
     */
    public void fetchContacts(String folder, String next, PagingRequestHelper.Request.Callback callback) {
        contactsCall = service.getContacts(folder, next, PAGE_SIZE, sortKey, filterKey);
        Log.d(TAG, "----------------> call contact-list2 ----- #1 | psNext = " + next);
        contactsCall.enqueue(new Callback<CommandResponse<Contacts>>() {
            @Override
            public void onResponse(Call<CommandResponse<Contacts>> call, Response<CommandResponse<Contacts>> response) {
                if (!response.isSuccessful()) {
                    callback.recordFailure(new Throwable());
                    return;
                }

                if (response.body() != null && response.body().getData() != null) {
                    Contacts result = response.body().getData();
                    List<Contact> contacts = result != null ? result.getContacts() : Collections.emptyList();

                    executors.getDiskIO().execute(() -> {
                        database.contactsDao().addContacts(contacts, folder);
                        // result is non-null here because getData() was checked above.
                        database.pageDao().insert(new Page(Contact.class.getName(), null, result.getPsNext(), folder));
                        callback.recordSuccess();
                    });
                } else {
                    Log.d(TAG, "--------------> error refreshing contacts !#3");
                    callback.recordFailure(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<Contacts>> call, Throwable t) {
                callback.recordFailure(t);
            }
        });
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setMakeRequest(boolean makeRequest) {
        this.makeRequest = makeRequest;
    }
}
