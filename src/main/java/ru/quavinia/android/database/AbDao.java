/*
 * Data-access interface with no SQL of its own: it declares the writes and two LiveData reads
 * keyed by test name, and an implementation supplies the queries.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.Date;

import ru.quavinia.android.vo.AbTest;

/**
 * The A/B tests this device takes part in (ab_tests); the LiveData reads emit again whenever the
 * table changes.
 */
public interface AbDao {

    void deleteAll();

    int updateReached(String name, Boolean reached);

    void insert(AbTest data);

    LiveData<AbTest> getByName(String name);

    LiveData<Date> getStartTime(String name);
}
