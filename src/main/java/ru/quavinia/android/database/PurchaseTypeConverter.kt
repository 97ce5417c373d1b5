/*
 * Lets Room store a billing Purchase as one string, its original JSON and signature joined by '|',
 * and rebuild it by splitting on '|' again.
 */
package ru.quavinia.android.database

import androidx.room.TypeConverter

import com.android.billingclient.api.Purchase

class PurchaseTypeConverter {

    @TypeConverter
    fun serialize(purchase: Purchase) : String = "${purchase.originalJson}|${purchase.signature}"

    @TypeConverter
    fun parse(data : String) : Purchase{
        data.split('|').let {
            return Purchase(it[0], it[1])
        }
    }
}
