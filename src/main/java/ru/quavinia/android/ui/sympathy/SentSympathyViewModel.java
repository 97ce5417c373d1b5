/*
 * Exposes the sent sympathies as a paged list from the repository, together with a send request
 * driven by a login. The Listing is fetched once in the constructor, and refresh invokes its retry
 * callback. Each login given to setQuery starts a new repository.createSympathy request through
 * switchMap. Its status and message are repackaged into a Resource whose data is that login.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySent;

public class SentSympathyViewModel extends ViewModel {
    private final LiveData<PagedList<SympathySent>> sympathies;
    private final Listing<SympathySent> listing;
    private final LiveData<Resource<String>> sendResult;

    private final MutableLiveData<String> query = new MutableLiveData<>();

    SentSympathyViewModel(SympathyRepository repository) {
        listing = repository.getSentSympathies();
        sympathies = listing.getPagedList();

        // switchMap drops the previous request's LiveData when a new login arrives, so only the
        // latest send is reported; the result carries the login s so an observer can tell which
        // user it concerns.
        sendResult = Transformations.switchMap(query, s ->
                Transformations.map(
                        repository.createSympathy(s,
                                true, false),
                        resource -> Resource.create(resource.status, s, resource.message)
                ));
    }

    public void setQuery(String id) {
        query.setValue(id);
    }

    public LiveData<Resource<String>> getSendResult() {
        return sendResult;
    }

    /**
     * Every emitted page list is wrapped as a SUCCESS resource; a new mapped LiveData is created
     * on each call, so callers should keep and observe a single instance.
     */
    public LiveData<Resource<PagedList<SympathySent>>> getSympathies() {
        return Transformations.map(
                sympathies,
                Resource::success
        );
    }

    public void refresh() {
        listing.getRetryCallback().call();
    }
}
