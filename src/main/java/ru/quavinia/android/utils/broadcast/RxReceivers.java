/*
 * Exposes broadcasts that match an IntentFilter as an Observable of Intents. Each subscription
 * registers its own receiver and forwards every Intent it receives to that subscriber. Disposing
 * the subscription unregisters the receiver through BroadcastDisposable. Nothing here completes or
 * errors the stream.
 */
package ru.quavinia.android.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxReceivers {

    public static Observable<Intent> observeBroadcast(final IntentFilter intentFilter, final Context context){
        return Observable.create(new ObservableOnSubscribe<Intent>() {

                // Taken once when the Observable is built and shared by all of its subscriptions.
                // Using the application context keeps the registration from being tied to a
                // shorter-lived context that is passed in, such as an Activity.
                Context appContext = context.getApplicationContext();

                @Override
                public void subscribe(final ObservableEmitter<Intent> emitter) throws Exception {
                    final BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            emitter.onNext(intent);
                        }
                    };
                    // The disposable is set after registering, so a subscriber that has already
                    // disposed unregisters a receiver that is there.
                    appContext.registerReceiver(receiver, intentFilter);
                    emitter.setDisposable(new BroadcastDisposable(receiver, appContext));
                }
        });
    }
}
