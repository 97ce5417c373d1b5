/*
 * Stores counter rows, streams them all reactively, and removes them all.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Counter;

public interface CounterDao {

    void insert(Counter counter);

    Flowable<List<Counter>> getAll();

    void clear();
}
