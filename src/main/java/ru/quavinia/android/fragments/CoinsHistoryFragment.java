/*
 * Shows the user's coin payment history as a list grouped under sticky date headers, loading it
 * page by page from the pay/cash history endpoint. onCreateView resets the paging state, installs
 * an empty adapter and requests page 1, and the scroll listener then calls loadNextPage as the
 * user nears the end of the list. Each response is added to the adapter through appendItems. The
 * loading, endReached and requestGeneration fields keep at most one request in flight per view and
 * drop answers meant for an earlier view. The inner adapter shows each entry with a sign and coin
 * count and groups rows by day id.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.Application;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.views.TimeView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CoinsHistoryFragment extends ProgressFragment {

	/**
	 * Set by the generated injector during onCreateView and set to null by ButterKnife.reset in u,
	 * so it only holds a view between those two calls.
	 */
	StickyListHeadersListView paymentHistoryListView;

	/**
	 * Page number sent with the next request; it starts at 1 and grows by one only after a
	 * non-empty page, so a failed request retries the same page.
	 */
	private int pageNumber = 1;
	/**
	 * True while a request is outstanding; loadNextPage does nothing while it is set, which stops
	 * the frequent onScroll calls from sending duplicate requests.
	 */
	private boolean loading = false;
	/**
	 * Set once the server returns an empty page; it blocks further requests until onCreateView
	 * clears it.
	 */
	private boolean endReached = false;
	/**
	 * Incremented in onCreateView; each request captures the value at send time and its callbacks
	 * return early if it has changed, so a response for an earlier view never touches the new
	 * adapter or progress state.
	 */
	private int requestGeneration = 0;
	private PaymentHistoryAdapter adapter;
	private WeakHandler handler = new WeakHandler();

	private void setupActionBar() {
		if(i() instanceof NavigationDrawerActivity) {
			setupActionBarView(((NavigationDrawerActivity) i()));
		} else if(i() instanceof ActionBarActivity) {
			setupActionBarView(((ActionBarActivity) i()));
		}
	}

	/**
	 * Requests page pageNumber and adds the result when it arrives; it returns at once if a
	 * request is already running or the end was reached.
	 */
	private void loadNextPage() {
		if (!loading && !endReached) {
			loading = true;
			final int generation = requestGeneration;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", pageNumber);
			String url = RequestUtil.buildUrl("pay/cash", "history", params);
			Application.getCashModelApi().getHistory(url).enqueue(new Callback<List<CashHistory>>() {
				@Override
				public void onFailure(Call<List<CashHistory>> call, Throwable t) {
					// A stale callback returns without clearing loading, because onCreateView
					// already reset that flag for the new view.
					if (generation != requestGeneration) {
						return;
					}
					// On failure pageNumber and endReached keep their values, so the next scroll
					// near the end asks for the same page again.
					loading = false;
					showContent();
					Log.e("CoinHistory", "load payment list Retrofit error" + t.getLocalizedMessage());
				}

				@Override
				public void onResponse(Call<List<CashHistory>> call, Response<List<CashHistory>> response) {
					if (generation != requestGeneration) {
						return;
					}
					showContent();
					// If either check on the response fails, nothing is added and only loading is
					// cleared, so the same page is requested on the next scroll that qualifies.
					if (response.d()!= null && response.c()) {
						List<CashHistory> result = response.d();
						if (!result.isEmpty()) {
							pageNumber++;
							endReached = false;
							appendItems(result);
						} else {
							// An empty page marks the end; loadNextPage then does nothing until
							// onCreateView resets pageNumber and endReached for a recreated view.
							endReached = true;
							appendItems(new ArrayList<CashHistory>());
						}
					}
					loading = false;
				}
			});
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// request the next page once the list is scrolled close to its end
			if (view != null && view.getLastVisiblePosition() > totalItemCount - 15) {
				// Example: with 40 rows loaded, a last visible position of 25 does not trigger but
				// 26 does, since 26 > 40 - 15; while the list is empty, any last position above
				// -15 triggers a load.
				loadNextPage();
			}
		}
	};

	public static CoinsHistoryFragment newInstance(){
		return new CoinsHistoryFragment();
	}

    /**
     * Adds a page and refreshes the list inside a Runnable passed to the WeakHandler instead of
     * directly in the Retrofit callback. ArrayAdapter.addAll exists only from API 11, so older
     * devices go through ArrayAdapterHelper.addAll; TargetApi(11) keeps lint from flagging the
     * guarded call.
     */
    @TargetApi(11)
	private void appendItems(final List<CashHistory> items) {

		handler.a(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 11) {
					adapter.addAll(items);
				} else {
					ArrayAdapterHelper.addAll(adapter, items);
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	int getProgressId() {
		return R.id.progress;
	}

	@Override
	int getContentId() {
		return R.id.content_panel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.dating.mylove.R.layout.fragment_coins_history, container, false);
		ButterKnife.inject(this, view);
		// Resetting here matters when the view is recreated for the same fragment instance;
		// without it the list would start from a later page or stay stuck at the end.
		pageNumber = 1;
		endReached = false;
		loading = false;
		// Invalidates the callbacks of any request started for a previous view.
		requestGeneration++;
        // The spinner stays until the first response or failure calls showContent.
        showProgress();
		setupActionBar();
		// The adapter starts empty and must exist before loadNextPage runs, because that request's
		// callback adds items to it.
		adapter = new PaymentHistoryAdapter(i(), new ArrayList<CashHistory>());
		handler.a(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		paymentHistoryListView.setAdapter(adapter);
		paymentHistoryListView.setOnScrollListener(scrollListener);
		// Starts loading page 1; after that the scroll listener triggers further pages.
		loadNextPage();
		return view;
	}

	/**
	 * Replaces the action bar's contents with the action_bar_simple layout, whose title shows the
	 * coins history string resource.
	 */
	public void setupActionBarView(ActionBarActivity actionBarActivity) {
        ActionBar actionBar = actionBarActivity.g();
        actionBar.a(false);
        actionBar.c(false);
        View actionBarView = LayoutInflater.from(actionBarActivity).inflate(com.dating.mylove.R.layout.action_bar_simple, null);
        TextView title = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        title.setText(a(com.dating.mylove.R.string.buy_coins_history));
        actionBar.setCustomView(actionBarView);
        actionBar.d(true);
	}

	@Override
	public void s() {
		super.s();
	}

	@Override
	public void t() {
		super.t();
	}

	@Override
	public void u() {
		super.u();
		// Sets paymentHistoryListView to null through the generated injector, so the fragment
		// keeps no reference to the destroyed view.
		ButterKnife.reset(this);
	}

	/**
	 * Holders are stored in each view's tag, so recycled rows and headers skip the findViewById
	 * lookups.
	 */
	private static class HeaderViewHolder {
		public TimeView dateView;
	}

	private static class ViewHolder {
		TextView payType;
		TextView payAmount;
	}

    /**
     * Supplies rows and headers to the sticky list, which places rows that share a header id under
     * one header. That id is the entry's day id, so one day's payments sit under one date header.
     */
    class PaymentHistoryAdapter extends ArrayAdapter implements StickyListHeadersAdapter {

        public PaymentHistoryAdapter(Context _context, ArrayList<CashHistory> _history) {
            super(_context, com.dating.mylove.R.layout.list_item_cash_history, _history);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getContext(), com.dating.mylove.R.layout.grid_sticky_header_date_view, null);
                holder = new HeaderViewHolder();
                holder.dateView = (TimeView)convertView.findViewById(R.id.date_header_text_view);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            CashHistory item = getItemAt(position);

            // Format and date are set on every call because a recycled header may have shown
            // another day.
            holder.dateView.setFormat(3);
            holder.dateView.setTime(item.getDate());

            return convertView;
        }

        public CashHistory getItemAt(int position) {
            return (CashHistory) super.getItem(position);
        }

        @Override
        public long getHeaderId(int position) {
            return getItemAt(position).getDayId();
        }

        @Override
        public Object getItem(int location) {
            return getItemAt(location);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            CashHistory item = getItemAt(position);

            // A recycled view with no tag is kept and only gets a new holder; a fresh inflate
            // happens only when convertView is null.
            if (convertView == null || convertView.getTag() == null) {
                if (convertView == null)
                    convertView = View.inflate(getContext(), com.dating.mylove.R.layout.list_item_cash_history, null);

                holder = new ViewHolder();
                holder.payType = (TextView)convertView.findViewById(R.id.pay_type);
                holder.payAmount = (TextView)convertView.findViewById(R.id.pay_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.payType.setText(item.getPayType());
            // A zero amount shows the buy_coins_app_source string instead of a count. Otherwise
            // the text is a sign plus the plural coin phrase: an income of 5 gives "+ " followed
            // by the R.plurals.coins form for 5.
            if (item.getAmount() == 0) {
                String product = j().getString(com.dating.mylove.R.string.buy_coins_app_source);
                holder.payAmount.setText(product);
            } else {
                String amount = PluralHelper.getPlural(i(), com.dating.mylove.R.plurals.coins, item.getAmount().intValue());
                String sign = item.isIncome() ? "+ " : "- ";
                String text = sign + amount;
                holder.payAmount.setText(text);
            }

            return convertView;
        }

        public void removeHistory(CashHistory item) {
            super.remove(item);
        }

        /**
         * The argument is cast to CashHistory, so any other type throws ClassCastException.
         */
        @Override
        public void remove(Object location) {
            removeHistory((CashHistory) location);
        }

    }


}
