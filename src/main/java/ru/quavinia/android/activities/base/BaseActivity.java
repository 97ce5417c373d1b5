/*
 * Gives every screen built on it shared lifecycle behaviour. Connectivity broadcasts become
 * NetworkStateEvent posts on the default EventBus. For authorized users, a realtime client
 * subscribes to its channels on resume and is scheduled to stop on pause. Back presses and the
 * toolbar home button are first offered to a fragment that implements OnBackPressedListener.
 * setContentView sets the action bar from the subclass's getScreenTitle and, for authorized users,
 * also registers the network receiver, runs a version check and sets up billing. EventBus
 * registration lasts from onStart to onStop, so payment events reach the activity only while it is
 * started.
 */
package ru.quavinia.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.dating.mylove.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.quavinia.android.Application;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;

/**
 * Базовый класс, на основе которого должны создавать все активити проекта
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView {
    Realplexer realtimeClient;
    /**
     * Each connectivity change is turned into a NetworkStateEvent that carries the connection
     * type, so any EventBus subscriber can react to network changes.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String networkState = ConnectionUtil
                    .getConnectionType(context);
            EventBus.getDefault()
                    .post(new NetworkStateEvent(networkState));
        }
    };

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        // unregisterReceiver throws an IllegalArgumentException, which is a RuntimeException, when
        // the receiver is not registered. The exception is swallowed so that onPause never fails
        // on it.
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (RuntimeException ignore) {
        }
    }

    private void initRealtimeChannels() {
        // Subscriptions are made only when Realplexer reports that it is not running, so resuming
        // while the client still runs does not subscribe to the same channels again.
        realtimeClient = Realplexer.getInstance(this.getApplicationContext(), getSupportFragmentManager());
        if (!Realplexer.isRunning()) {
            // подписываем на обмен общей командой
            realtimeClient.subscribe("global", true);
            // подписываем на обмен уведомлениями
            realtimeClient.subscribe("notify_", false);
            // подписываемся на обмен чат командами
            realtimeClient.subscribe("chat_chat_command_", false);
        }
    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Only the first fragment in the manager's list that implements OnBackPressedListener is
        // asked. Once one is found, the default back handling is skipped completely, so that
        // fragment must pop or finish by itself if needed.
        if (fm.getFragments() != null) {
            Collection<Fragment> fragmentList = fm.getFragments();
            BaseActivity.OnBackPressedListener onBackPressedListener = null;
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof OnBackPressedListener) {
                    onBackPressedListener = (OnBackPressedListener) fragment;
                    break;
                }
            }
            if (onBackPressedListener != null) {
                onBackPressedListener.handleBackPress();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The up arrow enabled in setContentView goes through onBackPressed, so fragments can
            // intercept it the same way as the hardware back key. Returning true marks the item as
            // consumed.
            case android.R.id.home:
                res = true;
                onBackPressed();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so connectivity events are posted only while
        // the activity is in the foreground.
        unregisterNetworkReceiver();
        // если предыдущий экземпляр нашего клиента был инициализирован, и канал был запущен 
        if (realtimeClient != null && Realplexer.isCreated()) {
            // останавливаем канал обмена команд
            realtimeClient.scheduleStop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(
            PaymentConsumed
                    paymentConsumed) {
        // A toast is shown only when the event carries a purchase. Events with a null purchase are
        // ignored.
        if (paymentConsumed.purchase != null) {
            ToastHelper.showToast(this, this.getResources().getString(R.string.payment_ready));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkReceiver();
        if (Application.getInstance().isAuthorized()) {
            initRealtimeChannels();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this)
                .reportActivityStart(this);
        // Registration is needed for onPaymentConsumedEvent to receive events. It is undone in
        // onStop, because EventBus throws when an object that is already registered is registered
        // again.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this)
                .reportActivityStop(this);
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * Установим содержимое вью, так же ActionBar можно настраивать здесь
     *
     * @param layoutResID ид вью
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Precondition: the activity's theme must provide a support action bar, because the result
        // is used without a null check.
        ActionBar actionBar = getSupportActionBar();
        String screenTitle = getScreenTitle();
        actionBar.setTitle(screenTitle);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Runs only for an authorized user. BillingModule.init must come before
        // BillingModule.getInstance in this sequence.
        if (Application.getInstance().isAuthorized()) {
            registerNetworkReceiver();
            CheckVersionHelper.checkVersion(this);
            BillingModule.init(this);
            BillingModule.getInstance()
                    .getHelper();
        }
    }

    /**
     * Позволяет фрагменту перехватывать нажатие на кнопку назад.
     */
    public interface OnBackPressedListener {
        void handleBackPress();
    }

    /**
     * Метод для добавления заголовка в ActionBar.
     *
     * @return Заголовок ActionBar
     */
    protected abstract String getScreenTitle();
}
