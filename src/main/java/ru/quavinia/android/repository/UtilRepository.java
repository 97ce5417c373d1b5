/*
 * Keeps app-wide utility state: it fetches a utility configuration from the service, stores the
 * current bonus in the database and runs a timer that deletes that bonus once it expires, and
 * serves location, sticker and remote-config lookups. loadConfiguration and observeBonus both
 * refresh filterSets, which matchesFilter reads. shouldShowBonusDialog is set true by replaceBonus
 * and saveBonus and cleared once observeBonus has handled a configuration response, so
 * stored-bonus changes lead to a configuration request only while that gate is open.
 * startBonusTimer and stopTimer share currentBonus and bonusTimer, and the timer thread also calls
 * both deleteBonus and stopTimer. getInstance builds one shared instance from the dependencies
 * passed on its first call.
 */
package ru.quavinia.android.repository;

import android.net.Uri;
import android.util.Log;

import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.BonusApi;
import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.api.vo.UtilConfiguration;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.FilterSet;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.MenuChatData;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;

public class UtilRepository {

    private static UtilRepository instance;

    private MyLoveService service;
    private MyLoveDatabase database;
    private FirebaseRemoteConfig remoteConfig;
    private FusedLocationProviderClient locationClient;

    private AppSchedulers schedulers;
    private AppExecutors executors;

    /**
     * Bonus filters from the last configuration response. While this is null, matchesFilter
     * accepts every set.
     */
    private List<FilterSet> filterSets;
    /**
     * Gate for observeBonus. While it is false, stored-bonus emissions are dropped before any
     * network call is made.
     */
    private boolean shouldShowBonusDialog = true;

    /**
     * Latest bonus message from configuration. loadConfiguration posts it from a background
     * thread, and clearBonusMessage resets it to null.
     */
    private MutableLiveData<String> bonusMessage = new MutableLiveData<>();

    /**
     * Non-null only while a repeating expiry check is scheduled. stopTimer sets it back to null.
     */
    Timer bonusTimer;
    /**
     * Bonus the running timer checks. startBonusTimer overwrites it even when a timer already
     * exists, so the running task then checks the newer bonus.
     */
    Bonus currentBonus;

    private static final String TAG = UtilRepository.class.toString();

    /**
     * Returns the seconds from now until the bonus date, which is negative once that date has
     * passed; a date 90,000 ms ahead gives 90.0. A bonus with no date returns 0, so the timer
     * treats it as expired on its first run.
     */
    final double secondsUntilExpiry(Bonus bonus) {
        return bonus.getDate() == null
                ? 0
                : ((float) (bonus.getDate().getTime() - System.currentTimeMillis()) / 1000);
    }

    private UtilRepository(MyLoveService service,
                           MyLoveDatabase database,
                           FirebaseRemoteConfig remoteConfig,
                           AppSchedulers schedulers,
                           AppExecutors executors,
                           FusedLocationProviderClient locationClient) {
        this.service = service;
        this.database = database;
        this.remoteConfig = remoteConfig;
        this.schedulers = schedulers;
        this.executors = executors;
        this.locationClient = locationClient;
    }

    public static UtilRepository getInstance(MyLoveService service,
                                             MyLoveDatabase database,
                                             FirebaseRemoteConfig remoteConfig,
                                             AppSchedulers schedulers,
                                             AppExecutors executors,
                                             FusedLocationProviderClient locationClient) {
        // Later calls return the first instance and ignore their arguments.
        if (instance == null) {
            instance = new UtilRepository(
                    service,
                    database,
                    remoteConfig,
                    schedulers,
                    executors,
                    locationClient
            );
        }
        return instance;
    }

    /**
     * Runs the configuration request on the IO scheduler, and the caller owns the returned
     * Disposable. doOnSuccess stores the filters before the subscriber replaces the bonus, posts
     * the message and saves settings; errors are only logged.
     */
    public Disposable loadConfiguration() {
        return service.getUtilConfiguration()
                .subscribeOn(schedulers.getIoScheduler())
                .doOnSuccess(response -> {
                    if (response.getData() != null) {
                        filterSets = response.getData().getBonusFilters();
                    }
                })
                .subscribe(response -> {
                    final UtilConfiguration configuration = response.getData();
                    if (configuration != null) {

                        BonusApi bonus = configuration.getBonus();
                        if (bonus != null) {
                            replaceBonus(bonus.toBonus());
                        }
                        // The message is posted even when it is null, which clears any earlier
                        // one.
                        bonusMessage.postValue(configuration.getBonusMessage());

                        if (configuration.getSettings() != null) {
                            AppPreferences.getInstance().setSettings(configuration.getSettings());
                        }
                    }
                }, LogUtils::logException);
    }

    /**
     * Deletes on the IO scheduler without waiting for the result, matching the row by the bonus
     * name.
     */
    public void deleteBonus(Bonus timeStamp) {
        Single.create(emitter -> database.bonusDao().deleteById(timeStamp.getName()))
                .subscribeOn(schedulers.getIoScheduler())
                .subscribe();
    }

    /**
     * setValue must be called on the main thread, unlike the postValue used in loadConfiguration.
     */
    public void clearBonusMessage() {
        bonusMessage.setValue(null);
    }

    /**
     * Replaces every stored bonus with this one in a single transaction, and a null argument only
     * clears the table. The write is asynchronous, so the timer starts before the insert has
     * finished.
     */
    public void replaceBonus(Bonus bonusTmsMs) {
        shouldShowBonusDialog = true;
        Single.just(0)
                .doOnSuccess(integer -> database.runInTransaction(() -> {
                    database.bonusDao().deleteAll();
                    if (bonusTmsMs != null) {
                        database.bonusDao().insert(bonusTmsMs);
                    }
                }))
                .subscribeOn(schedulers.getIoScheduler())
                .subscribe();
        startBonusTimer(bonusTmsMs);
    }

    /**
     * Each stored-bonus emission, including Bonus.EMPTY when nothing is stored, passes only while
     * the gate is open, if it differs from the last one, and if the remote-config flag is on. It
     * then triggers a configuration request that refreshes filters and the chat menu path, closes
     * the gate, and emits the bonus only when the server marks showPopup as true.
     */
    public Flowable<Bonus> observeBonus() {
        return observeStoredBonus()
                .filter(bonus -> shouldShowBonusDialog)
                .distinctUntilChanged()
                .filter(bonus -> remoteConfig.getBoolean("bonus_dialog_is_show"))
                .flatMapSingle(bonus -> service.getUtilConfiguration())
                .filter(response -> response.getData() != null)
                .doOnNext(
                        response -> {
                            UtilConfiguration data = response.getData();
                            filterSets = data.getBonusFilters();

                            List<MenuChatData> menu = data.getMenu();
                            if (menu != null && menu.size() > 0) {
                                // The chat menu path is saved only when the first menu URL has
                                // exactly one path segment: a path of /chat saves "chat", while
                                // /a/b saves nothing.
                                List<String> items = Uri.parse(menu.get(0).getUrl()).getPathSegments();
                                if (items.size() == 1) {
                                    AppPreferences.getInstance().setChatMenuPath(items.get(0));
                                }
                            }

                            // Once the gate is closed, further stored-bonus emissions are dropped
                            // until replaceBonus or saveBonus reopens it.
                            shouldShowBonusDialog = false;
                        }
                )
                .map(response -> response.getData().getBonus())
                .filter(item -> item != null && ObjectsCompat.equals(item.getShowPopup(), true))
                .map(BonusApi::toBonus);
    }

    public LiveData<String> getBonusMessage() {
        return bonusMessage;
    }

    /**
     * currentBonus is cleared as well, so a later startBonusTimer starts fresh. This is also
     * called from the timer thread.
     */
    public void stopTimer() {
        if (bonusTimer != null) {
            bonusTimer.cancel();
            bonusTimer = null;
            currentBonus = null;
        }
    }

    /**
     * Unlike replaceBonus, this inserts without first clearing other stored bonuses.
     */
    public void saveBonus(Bonus bonus) {
        if (bonus == null)
            return;
        shouldShowBonusDialog = true;
        Single.just(bonus)
                .doOnSuccess(bonus1 -> database.bonusDao().insert(bonus1))
                .subscribeOn(schedulers.getIoScheduler())
                .subscribe();
        startBonusTimer(bonus);
    }

    /**
     * Records the bonus and, if no timer exists, checks on the disk IO executor how long it has
     * left. A timer is created only when 600 seconds or fewer remain: with 900 s left nothing is
     * scheduled and a later call is needed, while with 300 s left the bonus is deleted within 30 s
     * after it expires.
     */
    public void startBonusTimer(Bonus startBonus) {
        Log.d(TAG, "---------> checkBonusExpired()");
        if (startBonus == null)
            return;

        currentBonus = startBonus;

        if (bonusTimer == null) {
            AppExecutors.getInstance().getDiskIO().execute(() -> {
                double bonusLeft = secondsUntilExpiry(currentBonus);
                Log.d(TAG, "-----------> initial bonusLeft = " + bonusLeft + " | expired_date = " + currentBonus.getDate());
                // bonusTimer is checked again because an earlier queued task may already have
                // started a timer.
                if (bonusLeft <= 600 && bonusTimer == null) {

                    bonusTimer = new Timer();
                    // Checks the bonus every 30 seconds and deletes it once it has expired
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (currentBonus != null) {
                                double bonusLeft = secondsUntilExpiry(currentBonus);
                                if (bonusLeft <= 0.0f) {
                                    // stopTimer cancels this timer and clears currentBonus, so no
                                    // further checks run.
                                    deleteBonus(currentBonus);
                                    stopTimer();
                                }

                            } else {
                                stopTimer();
                            }
                        }

                    };

                    // The first check runs immediately, then every 30,000 ms.
                    bonusTimer.scheduleAtFixedRate(task, 0, 30000);

                } else {
                    Log.e(TAG, "----------> bonusLeft > 10 min !");
                }
            });
        } else {
            Log.e(TAG, "---------> checkBonusTimer already started");
        }
    }

    /**
     * Returns true when no filters are loaded or set is null. Otherwise it returns true only if
     * set matches at least one loaded filter, so an empty filter list rejects every non-null set.
     */
    public boolean matchesFilter(FilterSet set) {
        if (filterSets == null) {
            return true;
        }

        if (set == null) {
            return true;
        }

        for (FilterSet filter : filterSets) {
            if (set.matches(filter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Latitude comes first here, unlike requestLocation. NetworkResource wraps the call into a
     * Resource LiveData.
     */
    public LiveData<Resource<Location>> loadLocation(Double latitude, Double longitude) {
        return new NetworkResource<Location>() {

            @Override
            protected LiveData<CommandResponse<Location>> createCall() {
                return service.getCityIdByLocation(latitude, longitude);
            }

        }.getResult();
    }

    /**
     * Only the first active bonus is used. An empty list maps to Bonus.EMPTY because an RxJava 2
     * Flowable cannot emit null.
     */
    public Flowable<Bonus> observeStoredBonus() {
        return database.bonusDao()
                .getActiveBonuses()
                .map(list -> !list.isEmpty() ? list.get(0) : Bonus.EMPTY);
    }

    /**
     * Longitude comes first, and the arguments are passed to the legacy endpoint in that same
     * order.
     */
    public Single<CommandResponse<Location>> requestLocation(Double longitude, Double latitude) {
        return service.getCityIdByLocationLegacy(longitude, latitude);
    }

    /**
     * Reads the last known device position and asks the server to resolve it. A null fix or a
     * task failure ends in an error. Note that requestLocation takes
     * longitude first.
     */
    public Single<CommandResponse<Location>> getCurrentLocation() {
        return Single
                .<android.location.Location>create(emitter -> locationClient
                        .getLastLocation()
                        .addOnSuccessListener(location -> {
                            if (location != null) {
                                emitter.onSuccess(location);
                            } else {
                                emitter.onError(new Throwable());
                            }
                        })
                        .addOnFailureListener(emitter::onError))
                .flatMap(location ->
                        requestLocation(location.getLongitude(), location.getLatitude())
                                .subscribeOn(schedulers.getIoScheduler())
                );
    }

    /**
     * Width and height come from remote-config longs cast to int. The key names are used as they
     * stand.
     */
    public Pair<Integer, Integer> getBonusSize() {
        return Pair.create(
                (int) remoteConfig.getLong("bonus_wight"),
                (int) remoteConfig.getLong("bonus_height")
        );
    }

    /**
     * Sticker sets are cached in the database. shouldFetch asks for a network load when the cache
     * is empty or when any set has no date or a date in the past.
     */
    public LiveData<Resource<List<StickerSet>>> loadStickers() {
        return new NetworkBoundResource<List<StickerSet>, Stickers>(executors) {

            @Override
            protected boolean shouldFetch(List<StickerSet> data) {
                if (data == null || data.isEmpty())
                    return true;
                else {
                    Date now = new Date();
                    for (StickerSet set : data) {
                        Date date = set.getDate();
                        if (date == null || date.before(now)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            protected LiveData<CommandResponse<Stickers>> createCall() {
                return service.getStickers();
            }

            @Override
            protected LiveData<List<StickerSet>> loadFromDb() {
                return database.stickerSetDao().getAll();
            }

            @Override
            protected Stickers processResponse(CommandResponse<Stickers> response) {
                Calendar startCalendar = Calendar.getInstance();
                // Every set gets the same expiry date, now plus response.getExpire() seconds; an
                // expire of 3600 makes the whole cache stale after one hour.
                startCalendar.add(Calendar.SECOND, response.getExpire());

                Stickers stickers = response.getData();
                for (StickerSet s : stickers.getStickersArray()) {
                    s.setDate(startCalendar.getTime());
                }

                return stickers;
            }

            @Override
            protected void saveCallResult(Stickers response) {
                // Clearing and inserting inside one transaction replaces the table as a whole.
                database.runInTransaction(() -> {
                    database.stickerSetDao().clearAll();
                    database.stickerSetDao().insertAll(response.getStickersArray());
                });
            }
        }.getResult();
    }

    /**
     * Fire-and-forget: both the response and any failure are ignored.
     */
    public void sendDismissRequest() {
        service.hideCashBonusPopup().enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Fire-and-forget like sendDismissRequest, using the gallery pay-hint endpoint.
     */
    public void sendSkipRequest() {
        service.hideGalleryPayHint().enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Fire-and-forget like sendDismissRequest, using the pay-hint endpoint.
     */
    public void sendCancelRequest() {
        service.hidePayHint().enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
            }
        });
    }
}
