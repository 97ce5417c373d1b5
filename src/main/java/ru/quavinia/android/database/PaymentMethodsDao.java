/*
 * Declares payment method storage; getAll exposes the stored list as observable LiveData.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.PaymentMethod;

public interface PaymentMethodsDao {

    LiveData<List<PaymentMethod>> getAll();

    void insertAll(List<PaymentMethod> paymentMethods);

    void deleteAll();
}
