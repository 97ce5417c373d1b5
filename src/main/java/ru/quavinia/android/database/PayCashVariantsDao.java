/*
 * Declares PayCash variant storage; replaceAll deletes every stored variant first and then inserts
 * the given list.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.PayCash;

public abstract class PayCashVariantsDao {

    abstract public Flowable<List<PayCash.Variant>> getAll();

    abstract void insertAll(List<PayCash.Variant> variants);

    public void replaceAll(List<PayCash.Variant> variants) {
        deleteAll();
        insertAll(variants);
    }

    abstract public void deleteAll();
}
