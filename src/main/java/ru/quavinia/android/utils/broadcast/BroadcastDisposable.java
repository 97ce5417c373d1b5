/*
 * Wraps a registered BroadcastReceiver as an RxJava Disposable, so disposing it unregisters the
 * receiver from the context it was registered on.
 */
package ru.quavinia.android.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

import io.reactivex.disposables.Disposable;

class BroadcastDisposable implements Disposable{

    private boolean disposed = false;

    private BroadcastReceiver receiver;
    private Context context;


    BroadcastDisposable(BroadcastReceiver receiver, Context context){
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void dispose() {
        // The flag turns later calls into no-ops, since unregistering the same receiver twice
        // throws IllegalArgumentException.
        if(!disposed){
            context.unregisterReceiver(receiver);
            disposed = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
