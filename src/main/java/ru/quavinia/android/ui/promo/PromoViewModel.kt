/*
 * Exposes free-coin rewards as a Resource LiveData: a NetworkBoundResource reads the freeCoins
 * table, calls getFreeCoins and writes the reply back. It is rebuilt inside a switchMap, so each
 * value set on the trigger discards the old resource and starts a new one.
 */
package ru.quavinia.android.ui.promo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.api.vo.FreeCoinsResponse
import ru.quavinia.android.database.MyLoveDatabase
import ru.quavinia.android.repository.NetworkBoundResource
import ru.quavinia.android.vo.FreeCoins
import ru.quavinia.android.vo.Resource

class PromoViewModel(
    private val api: MyLoveService,
    private val db: MyLoveDatabase,
    private val appExecutors: AppExecutors
) : ViewModel() {

    /**
     * Only clearTrigger sets this, so calling it while freeCoins is observed is what starts a
     * load, null included.
     */
    private val trigger = MutableLiveData<Any?>()

    val freeCoins: LiveData<Resource<List<FreeCoins>>> = Transformations.switchMap(trigger) {
        object : NetworkBoundResource<List<FreeCoins>, FreeCoinsResponse>(appExecutors){

            override fun saveCallResult(item: FreeCoinsResponse) {
                // Delete and insert run in one Room transaction, so readers never see the table
                // empty between them.
                db.runInTransaction(Runnable {
                    db.freeCoinsDao().deleteAll()
                    db.freeCoinsDao().insertAll(item.rewardList)
                })
            }

            /**
             * Always true: the network is asked every time, whatever is cached.
             */
            override fun shouldFetch(data: List<FreeCoins>?): Boolean = true

            override fun loadFromDb(): LiveData<List<FreeCoins>> =
                db.freeCoinsDao().getAll()

            override fun createCall(): LiveData<CommandResponse<FreeCoinsResponse>> =
                api.getFreeCoins()
            }.result
        }

    fun clearTrigger() {
        trigger.value = null
    }
}
