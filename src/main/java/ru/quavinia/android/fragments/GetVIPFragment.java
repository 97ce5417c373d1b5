/*
 * Screen for buying VIP status for oneself or giving it to another user, with a seek bar choosing
 * among three day counts whose prices come from the server. onCreateView reads the arguments
 * written by newInstance, starts a cursor loader for the coin balance, configures the action bar,
 * and requests the prices and the remaining VIP time. A price result reveals the content and fills
 * in the description. A buy click runs startPayment, which fetches an invoice and then pays either
 * with coins or through in-app billing; the paymentInProgress flag blocks a second purchase while
 * one is running. EventBus events, received only between onStart and onStop, report billing
 * outcomes and network changes, and a successful payment closes the hosting activity with
 * RESULT_OK.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.activities.Application;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.database.contentprovider.CountersContentProvider;
import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;

/**
 * Serves as its own loader callback: loadCounters passes this to initLoader, and onLoadFinished
 * writes the cash balance.
 */
public class GetVIPFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static String TAG = GetVIPFragment.class.getSimpleName();

	final AppPreferences appPreferences = AppPreferences.getInstance();

	private boolean isMe = true;
	private String login;

	/**
	 * Price per thing name, filled in as each price request finishes. Until a name's price
	 * arrives, updatePriceDescription leaves the description unchanged.
	 */
	private Map<String, Integer> prices = new HashMap<>();
	/**
	 * The three arrays are parallel and indexed by the seek bar progress. For example, progress 1
	 * selects thing "super25", SKU "vip_25" and 25 days, so the seek bar's progress must stay
	 * between 0 and 2.
	 */
	private static final String[] THING_NAMES = {"super7", "super25", "super50"};
	private static final String[] VIP_SKU_IDS = {"vip_7", "vip_25", "vip_50"};
	private static final int[] VIP_DAYS = { 7, 25, 50 };

	private String guestName;
	private String invoiceId;
	/**
	 * Set by startPayment. It is cleared on the failure branches of the server callbacks, by both
	 * billing events and when the network is lost.
	 */
	private boolean paymentInProgress;

	// layout
	Button submitButton;
	TextView vipTitle;
	SeekBar optionsSeek;
	View mProfileWait;
	TextView timeLeftView;
	View mProfileSpace;
	TextView description;
	TextView vipPosition7;
	TextView vipPosition25;
	TextView vipPosition50;
	View timeLeftContainer;

	// Money
	TextView currentMoneyAmount;

	private void loadCounters() {
		if (isAdded()) {
			// initLoader with the fixed id 1 reuses an existing loader of that id, so later calls,
			// including the one after a payment, reconnect to the same cursor loader. The isAdded
			// check avoids calling the loader manager from a detached fragment.
			getLoaderManager().initLoader(1, null, this);
		}
	}

	private void loadVipPrices() {
		// One batch holds one price request per thing name, plus the time-left request only when
		// the screen is for one's own status.
		List<Request> requests = new LinkedList<>();
		for (String item : THING_NAMES) {
			// 264: price of a thing
			Request thingRequest = new Request(264);
			thingRequest.put("thing_name", item);
			requests.add(thingRequest);
		}

		if (isMe) {
			// 275: time left of the current VIP status
			Request vipTimeLeftRequest = new Request(275);
			requests.add(vipTimeLeftRequest);
		}

		MyLoveRequestManager.getInstance(getActivity()).execute(requests, new DefaultRequestListener(getActivity()) {
			@Override
			public void onRequestFinished(Request request, Bundle resultData) {
				// Each request in the batch finishes separately, so this runs once per price and
				// once for the time left.
				super.onRequestFinished(request, resultData);

				switch (request.getRequestType()) {
					case 264:
						// The thing name is read back from the request itself to tell which price
						// arrived.
						prices.put(request.getString("thing_name"), resultData.getInt("price"));
						if (isAdded() && getView() != null) {
							// Each arriving price refreshes the description for the current
							// selection and reveals the content, so the content appears with the
							// first price even while other prices are still pending.
							updatePriceDescription(optionsSeek.getProgress());
							updateBuyButtonText();

							mProfileSpace.setVisibility(View.VISIBLE);
							mProfileWait.setVisibility(View.GONE);
						}
						break;
					case 275:
						// Without the interval key nothing is shown, and the time-left panel keeps
						// whatever visibility the layout gave it.
						if (resultData.containsKey("interval") && isAdded()) {
							showTimeLeft(resultData.getInt("interval"));
						}
						break;
				}
			}

			@Override
			public void onRequestCustomError(Request request, Bundle resultData) {
				super.onRequestCustomError(request, resultData);
				String errorMessage = resultData.getString("error_message");
				Log.e("GetVIP status error", errorMessage);
			}
		});
	}

	private void updateBuyButtonText() {
		if (getView() != null) {
			// Donation mode always shows the donate label; otherwise the stored VIP flag chooses
			// between the continue and take labels.
			if (!isMe) {
				//Donate
				submitButton.setText(R.string.donate_vip_to);
			} else {
				if (AppPreferences.getInstance().isVip()) {
					submitButton.setText(R.string.continue_vip);
				} else {
					submitButton.setText(R.string.take_vip);
				}
			}
		}
	}

	private void finishWithPaymentSuccess() {
		final Activity activity = getActivity();
		// Reloads the balance, marks one's own account as VIP locally, shows a toast and finishes
		// the activity with RESULT_OK for its caller. Nothing happens while the fragment is
		// detached.
		if (activity != null && isAdded()) {
			//Update balance
			loadCounters();

			if (isMe) { //Set status for current user
				// Only for one's own purchase; a donation leaves the local VIP flag unchanged.
				AppPreferences.getInstance().setVip(true);
			}
			ToastHelper.showSuccess(activity, getResources().getString(R.string.payment_ready));

			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	private void startPayment() {
		if (getActivity() != null && isAdded()) {
			// A tap that arrives while a purchase is running returns here without starting another
			// invoice request.
			if (!paymentInProgress) {
				paymentInProgress = true;
			} else {
			    return;
			}
			// Both values are captured from the progress at tap time, so moving the seek bar later
			// does not change the SKU used in the callback.
			final int selectedDays = VIP_DAYS[optionsSeek.getProgress()];
			final String skuForPayment = VIP_SKU_IDS[optionsSeek.getProgress()];

			Map<String, Object> params = new HashMap<>();
			params.put("days", selectedDays);
			// login_to is sent only when a login came in the arguments.
			if (login != null) {
				params.put("login_to", login);
			}
			//Get invoice_id
			String request = RequestUtil.buildRequest("pay/super", "pay-info", params);
			Application.getCashModelApi().getPayInfo(request).enqueue(new Callback<ResultPay>() {
				@Override
				public void onFailure(Call<ResultPay> call, Throwable t) {
					paymentInProgress = false;
					logPaymentError("Error to start payment process: " + t.getLocalizedMessage());
				}

				@Override
				public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
					// A null body or an error result clears paymentInProgress, so the user can
					// retry.
					if (response.body() != null) {
						ResultPay result = response.body();
						if (result.getError() != null) {
							paymentInProgress = false;
							logPaymentError("Problem to start payment process: " + result.getError().getMessage());
						} else {
							if (!TextUtils.isEmpty(result.getInvoiceId())) {
								// cash and price arrive as strings and are parsed here; a
								// non-numeric value makes parseInt throw NumberFormatException
								// inside this callback.
								final int cash = Integer.parseInt(result.getCash());
								final int price = Integer.parseInt(result.getPrice());
								// Kept in a field because processPayment reads it both for the
								// billing flow and for the coin payment request.
								invoiceId = result.getInvoiceId();
								processPayment(cash, price, skuForPayment);
							} else {
								paymentInProgress = false;
								ServerLogger.log(String.format("%s: sku = %s -> receive empty invoice_id", TAG, skuForPayment));
								logPaymentError("Problem with invoice_id - it empty");
							}
						}
					} else {
						paymentInProgress = false;
					}
				}
			});
		}
	}

	/**
	 * Stores the three values as fragment arguments, which survive fragment recreation;
	 * onCreateView reads them back under the same keys.
	 */
	public static GetVIPFragment newInstance(String login, boolean isMe, String guestName) {
		Bundle args = new Bundle();
		args.putString("login", login);
		args.putBoolean("isme", isMe);
		args.putString("guestName", guestName);

		GetVIPFragment fragment = new GetVIPFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private void processPayment(int currentCash, int priceRequired, String sku) {
		// For example, with 30 coins and a price of 50 the in-app flow starts for the SKU. With 50
		// coins and a price of 50 the invoice is paid with coins, because an equal balance counts
		// as enough.
		if (priceRequired > currentCash) {
			logPaymentError("Not enough money, try buy in-app");
			//Not enough - buy in-app
			if (BillingModule.getInstance().getHelper().isSetupDone()) {
				// paymentInProgress stays set here; the PaymentConsumed or PaymentRefused event
				// clears it later.
				BillingModule.getInstance().launchPurchaseFlow(getActivity(), sku, invoiceId);
			} else {
				paymentInProgress = false;
				ToastHelper.showError(getActivity(), getResources().getString(R.string.google_paid_unreachable));
				logPaymentError("Problem setting vip in-app billing");
			}
		} else {
			logPaymentError("Enough money -> Vip buy with coins");
			//Enough - buy with coins
			Map<String, Object> params = new HashMap<>();
			params.put("invoice_id", invoiceId);

			String request = RequestUtil.buildRequest("pay/up", "pay-invoice", params);
			Application.getCashModelApi().payInvoice(request).enqueue(new Callback<ResultEmpty>() {
				@Override
				public void onFailure(Call<ResultEmpty> call, Throwable t) {
					paymentInProgress = false;
					logPaymentError("Retrofit error: " + t.getLocalizedMessage());
				}

				@Override
				public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
					// Success is recognized only when the body carries no error and its data list
					// is present and empty.
					if (response.body() != null && response.isSuccessful()) {
						if (response.body().getError() == null) {
							ResultEmpty result = response.body();
							if (result.getData() != null && result.getData().size() == 0) {
								finishWithPaymentSuccess();
							}
						} else {
							// An error in the body clears the flag and shows the server's message
							// as a toast.
							paymentInProgress = false;
							ToastHelper.showError(getActivity(), response.body().getError().getMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Builds the text from the non-zero parts only. If getTimeAgoInfo splits the interval into 1
	 * day, 0 hours and 3 minutes, the text joins the day and minute plural strings with a space.
	 * When the day, hour and minute parts are all zero, the text is empty but the panel is still
	 * shown.
	 */
	private void showTimeLeft(int intervalSeconds) {
		TimeUtils.TimeAgoInfo interval = TimeUtils.getTimeAgoInfo(intervalSeconds);

		//Format
		List<String> parts = new LinkedList<>();
		if (interval.getDays() > 0) {
			parts.add(PluralHelper.getQuantityString(getActivity(), R.plurals.days, interval.getDays()));
		}
		if (interval.getHours() > 0) {
			parts.add(PluralHelper.getQuantityString(getActivity(), R.plurals.hours, interval.getHours()));
		}
		if (interval.getMinutes() > 0) {
			parts.add(PluralHelper.getQuantityString(getActivity(), R.plurals.minutes, interval.getMinutes()));
		}
		String result = TextUtils.join(" ", parts);
		timeLeftView.setText(NumberUtil.format(result));
		timeLeftContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * index is the seek bar progress. The highlight changes even before prices load, while the
	 * description waits for this item's price.
	 */
	private void updatePriceDescription(int index) {
		if (getActivity() != null && isAdded()) {
			String item = THING_NAMES[index];

			//Highlight index
			highlightVipPosition(index);

			if (prices.containsKey(item)) {
				int price = prices.get(item);
				String priceStr = PluralHelper.getQuantityString(getActivity(), R.plurals.coins, price);
				String formatString = String.format(getString(R.string.vip_pay_short_description), priceStr);
				description.setText(NumberUtil.format(formatString));
			}
		}
	}

	public void setupActionBar() {
		// Any other host activity leaves the action bar untouched.
		if (getActivity() instanceof NavigationDrawerActivity) {
			NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
			configureActionBar(activity);
		} else if (getActivity() instanceof ActionBarActivity) {
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			configureActionBar(activity);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries all rows of the counters provider for the listed columns, with no selection and
		// no sort order; onLoadFinished picks out the cash row.
		return new CursorLoader(getActivity(), CountersContentProvider.contentUri, CountersTable.columns, null, null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_pay_vip, container, false);
		ButterKnife.inject(this, layout); // Инициализация ButterKnife

		// The content stays hidden behind the wait view until the first price arrives or a
		// network-available event comes in.
		mProfileSpace.setVisibility(View.GONE);
		mProfileWait.setVisibility(View.VISIBLE);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Each argument is read only if its key is present, so missing keys keep the defaults:
			// isMe is true, and login and guestName are null.
			if (arguments.containsKey("isme")) {
				isMe = arguments.getBoolean("isme");
			}
			if (arguments.containsKey("login")) {
				login = arguments.getString("login");
			}
			if (arguments.containsKey("guestName")) {
				guestName = arguments.getString("guestName");
			}
			if (isMe) {
				vipTitle.setText(getString(R.string.vip_options_title, AppPreferences.getInstance().getUserName()));
			} else {
				if (arguments.containsKey("guestName")) {
					guestName = arguments.getString("guestName");
				}
				// In donation mode the title is formatted with guestName, which stays null if that
				// argument was absent.
				vipTitle.setText(getString(R.string.vip_donate_options_title, guestName));
			}
		}

		//Set listener
		optionsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and programmatic changes alike, re-highlighting and
				// re-describing the newly selected option.
				updatePriceDescription(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		loadCounters();
		setupActionBar();
		loadVipPrices();

		return layout;
	}

	void tryBuyVIP() {
		startPayment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// in-app purchase request code
		if (requestCode == 10001) {
			Log.e(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

			// The billing helper gets the result first; if it does not handle it, the result is
			// passed to the superclass again.
			if (BillingModule.getInstance().getHelper() != null) {
				if (!BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					Log.e(TAG, "onActivityResult handled by IABUtil.");
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or empty cursor leaves the balance text unchanged. Otherwise every row is walked:
		// the cash row updates the balance and any other type is only logged.
		if (data != null && data.getCount() > 0) {
			data.moveToFirst();
			while (!data.isAfterLast()) {
				String type = data.getString(data.getColumnIndex("type"));
				int count = data.getInt(data.getColumnIndex("count"));

				switch (type) {
					case "cash":
						String cashString = getString(R.string.person_cash_have, PluralHelper.getQuantityString(getActivity(), R.plurals.coins, count));
						currentMoneyAmount.setText(NumberUtil.format(cashString));
						break;
					default:
						Log.d("MenuFragment", String.format("Found unexpected type: %s", type));
						break;
				}

				data.moveToNext();
			}
		}
	}

	public void configureActionBar(ActionBarActivity activity) {
		activity.getSupportActionBar().a(false);
		activity.getSupportActionBar().c(false);

		View mCustomView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
		final TextView mTitleTextView = (TextView) mCustomView.findViewById(ru.quavinia.android.R.id.action_bar_title);
		// The buy title is shown when no login was given or the screen is for oneself; the donate
		// title is shown only for another user's login.
		if (login == null || isMe) {
			mTitleTextView.setText(getString(R.string.buy_vip));
		} else {
			mTitleTextView.setText(getString(R.string.donate_vip_to));
		}

		// The inflated action_bar_simple view is installed as the action bar's custom view.
		activity.getSupportActionBar().setCustomView(mCustomView);
		activity.getSupportActionBar().d(true);
	}

	public void highlightVipPosition(int position) {
		// Switches on the day count instead of the index. For example, position 2 maps to 50 days,
		// so vipPosition50 turns blue and the other two turn gray; any other day value changes
		// nothing.
		switch (VIP_DAYS[position]) {
			case 7:
				vipPosition7.setTextColor(getResources().getColor(R.color.blue));
				vipPosition25.setTextColor(getResources().getColor(R.color.gray));
				vipPosition50.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 25:
				vipPosition7.setTextColor(getResources().getColor(R.color.gray));
				vipPosition25.setTextColor(getResources().getColor(R.color.blue));
				vipPosition50.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 50:
				vipPosition7.setTextColor(getResources().getColor(R.color.gray));
				vipPosition25.setTextColor(getResources().getColor(R.color.gray));
				vipPosition50.setTextColor(getResources().getColor(R.color.blue));
				break;
			default: break;
		}
	}

	//Logging method
	void logPaymentError(String operation) {
		Log.e(TAG, "Mylove payment: " + operation);
	}

	//-- Event Bus --

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while started, so events posted while the fragment is stopped are not
		// delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields through the injector's reset. EventBus is already
		// unregistered in onStop, which runs before this, so the event handlers do not touch the
		// nulled views.
		ButterKnife.reset(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetworkStateEvent(NetworkStateEvent networkState) {
		// 0: network is available
		if (networkState.state == 0) {
			// Regaining the network starts a billing inventory check and swaps the wait view for
			// the content if the wait view was showing.
			BillingModule.getInstance().runInventoryCheck();
			Log.e("NetworkStateEvent", "Network works successfully");
			if (mProfileWait.getVisibility() == View.VISIBLE) {
				mProfileSpace.setVisibility(View.VISIBLE);
				mProfileWait.setVisibility(View.GONE);
			}
		} else {
			// Losing the network clears the in-progress flag so a new purchase can start, and
			// hides the content behind the wait view.
			paymentInProgress = false;
			Log.e("NetworkStateEvent", "Network is disappear");
			if (mProfileWait.getVisibility() == View.GONE) {
				mProfileSpace.setVisibility(View.GONE);
				mProfileWait.setVisibility(View.VISIBLE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPaymentConsumedEvent(PaymentConsumed purchaseState) {
		// Cleared before the null check, so even an event without a purchase lets the user buy
		// again.
		paymentInProgress = false;
		if (purchaseState.purchase != null) {
			finishWithPaymentSuccess();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPaymentConsumedEvent(PaymentRefused purchaseState) {
		paymentInProgress = false;
		if (purchaseState.iabResult != null) {
			paymentInProgress = false;
			ServerLogger.log(String.format("Error purchasing. Result failed: %s", purchaseState.iabResult));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
