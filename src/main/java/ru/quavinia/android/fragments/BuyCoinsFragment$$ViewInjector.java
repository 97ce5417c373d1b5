/*
 * Fills the view fields of a BuyCoinsFragment target from a layout source, and clears them again.
 * inject passes each resource id through the finder, along with a description that names the
 * field, and stores the result on the target. mainView keeps the raw view, and networkErrorView
 * takes the finder result directly. The retry button also gets a debounced click handler that
 * calls back into the fragment. The five purchase buttons are gathered into paymentButtons, and
 * reset undoes every assignment.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class BuyCoinsFragment$$ViewInjector<T extends ru.quavinia.android.fragments.BuyCoinsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.a(source, R.id.bonus, "field 'bonus'");
    target.bonus = finder.a(view, R.id.bonus, "field 'bonus'");
    view = finder.a(source, R.id.buy_other, "field 'buyOther'");
    target.buyOther = finder.a(view, R.id.buy_other, "field 'buyOther'");
    view = finder.a(source, R.id.buy_100_coins, "field 'coins100'");
    target.coins100 = finder.a(view, R.id.buy_100_coins, "field 'coins100'");
    view = finder.a(source, R.id.buy_200_coins, "field 'coins200'");
    target.coins200 = finder.a(view, R.id.buy_200_coins, "field 'coins200'");
    view = finder.a(source, R.id.buy_300_coins, "field 'coins300'");
    target.coins300 = finder.a(view, R.id.buy_300_coins, "field 'coins300'");
    view = finder.a(source, R.id.buy_500_coins, "field 'coins500'");
    target.coins500 = finder.a(view, R.id.buy_500_coins, "field 'coins500'");
    view = finder.a(source, R.id.coins_count, "field 'coinsCount'");
    target.coinsCount = finder.a(view, R.id.coins_count, "field 'coinsCount'");
    view = finder.a(source, R.id.buy_1000_coins, "field 'coins1000'");
    target.coins1000 = finder.a(view, R.id.buy_1000_coins, "field 'coins1000'");
    view = finder.a(source, R.id.leftBonus, "field 'bonusLeftView'");
    target.bonusLeftView = finder.a(view, R.id.leftBonus, "field 'bonusLeftView'");
    view = finder.a(source, R.id.main_fragment_view, "field 'mainView'");
    target.mainView = view;
    view = finder.a(source, R.id.you_have_coins, "field 'yourCoinsNumber'");
    target.yourCoinsNumber = finder.a(view, R.id.you_have_coins, "field 'yourCoinsNumber'");
    target.networkErrorView = finder.a(source, R.id.network_error_view, "field 'networkErrorView'");
    view = finder.a(source, R.id.retry_connection_button, "field 'retryConnectionButton' and method 'retryConnectionStart'");
    target.retryConnectionButton = finder.a(view, R.id.retry_connection_button, "field 'retryConnectionButton'");
    // DebouncingOnClickListener drops clicks that come right after an earlier one, so rapid
    // repeated taps on the retry button do not each call retryConnectionStart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.retryConnectionStart();
      }
    });
    // The order here is 100, 200, 300, 500, then 1000 coins, and BuyCoinsFragment.updateCoinPrices
    // relies on it. Variant i of the server list is written onto paymentButtons.get(i), so the
    // first variant labels the 100-coin button.
    target.paymentButtons = ButterKnife.Finder.a(
        (Button) finder.a(source, R.id.buy_100_coins, "field 'paymentButtons'"), 
        (Button) finder.a(source, R.id.buy_200_coins, "field 'paymentButtons'"), 
        (Button) finder.a(source, R.id.buy_300_coins, "field 'paymentButtons'"), 
        (Button) finder.a(source, R.id.buy_500_coins, "field 'paymentButtons'"), 
        (Button) finder.a(source, R.id.buy_1000_coins, "field 'paymentButtons'")
    );
  }

  /**
   * Nulls the same fields that inject assigned, including the button list, so the fragment holds
   * no view references after its view is gone.
   */
  @Override public void reset(T target) {
    target.bonus = null;
    target.buyOther = null;
    target.coins100 = null;
    target.coins200 = null;
    target.coins300 = null;
    target.coins500 = null;
    target.coinsCount = null;
    target.coins1000 = null;
    target.bonusLeftView = null;
    target.mainView = null;
    target.yourCoinsNumber = null;
    target.networkErrorView = null;
    target.retryConnectionButton = null;
    target.paymentButtons = null;
  }
}
