/*
 * Supplies the paging library with a new received-sympathy data source on each create call, such
 * as after invalidation. Each new source is posted to sourceLiveData, since create may run on a
 * background thread, so callers can observe and reach the current one. The executor passed in goes
 * to each source.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.concurrent.Executor;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathyReceive;

public class ReceiveSympathyDataSourceFactory extends DataSource.Factory<String, SympathyReceive> {

    private final MyLoveService service;
    private final Executor executor;

    private MutableLiveData<ReceiveSympathyDataSource> sourceLiveData;

    public ReceiveSympathyDataSourceFactory(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;

        this.sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<String, SympathyReceive> create() {
        ReceiveSympathyDataSource source = new ReceiveSympathyDataSource(service, executor);
        sourceLiveData.postValue(source);
        return source;
    }

    public MutableLiveData<ReceiveSympathyDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
