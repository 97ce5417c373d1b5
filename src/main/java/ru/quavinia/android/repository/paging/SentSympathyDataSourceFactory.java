/*
 * Hands the paging library a new sent-sympathy data source whenever it calls create, for example
 * once the previous source is invalidated. The source is also posted to sourceLiveData, which
 * works from any thread, so callers can get the current source. The executor given here is passed
 * on to each new source.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.concurrent.Executor;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathySent;

public class SentSympathyDataSourceFactory extends DataSource.Factory<String, SympathySent> {

    private final MyLoveService service;
    private final Executor executor;

    private final MutableLiveData<SentSympathyDataSource> sourceLiveData;

    public SentSympathyDataSourceFactory(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;

        this.sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<String, SympathySent> create() {
        SentSympathyDataSource source = new SentSympathyDataSource(service, executor);
        sourceLiveData.postValue(source);
        return source;
    }

    public MutableLiveData<SentSympathyDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
