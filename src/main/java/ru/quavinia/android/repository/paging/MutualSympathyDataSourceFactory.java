/*
 * Creates a new mutual sympathy data source each time the paging library asks for one, for example
 * after the current one is invalidated. It also publishes that source in sourceLiveData so callers
 * can reach the current source. postValue is used because create may be called off the main
 * thread, and the executor is handed to each new source.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.concurrent.Executor;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathyMutual;

public class MutualSympathyDataSourceFactory extends DataSource.Factory<String, SympathyMutual> {

    private final MyLoveService service;
    private final Executor executor;

    private MutableLiveData<MutualSympathyDataSource> sourceLiveData;

    public MutualSympathyDataSourceFactory(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;

        this.sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<String, SympathyMutual> create() {
        MutualSympathyDataSource source = new MutualSympathyDataSource(service, executor);
        sourceLiveData.postValue(source);
        return source;
    }

    public MutableLiveData<MutualSympathyDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
