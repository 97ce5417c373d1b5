/*
 * Thin wrapper over CounterDao that exposes all counters as a Flowable and inserts counters in the
 * background.
 */
package ru.quavinia.android.repository;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.database.CounterDao;
import ru.quavinia.android.vo.Counter;

@Deprecated
public class CounterRepository {

    private CounterDao dao;

    public CounterRepository(CounterDao dao) {
        this.dao = dao;
    }

    public Flowable<List<Counter>> getCounters() {
        return dao.getAll();
    }

    public void saveCounter(Counter counter) {
        // The insert runs on the RxJava io scheduler. This method returns before the insert runs,
        // and the subscription is not kept, so the caller can neither wait for it nor cancel it.
        Single.just(counter)
                .subscribeOn(Schedulers.io())
                .subscribe(item -> dao.insert(item));
    }
}
