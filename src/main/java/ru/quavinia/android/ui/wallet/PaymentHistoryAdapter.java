/*
 * Binds coin history entries to rows and tells the sticky-header base class where each day starts.
 * Rows are grouped by getDayStartMillis: isSectionStart marks a row whose day differs from the row
 * above, and getHeaderId turns that day into the header text.
 */
package ru.quavinia.android.ui.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.TimeUtils;

class PaymentHistoryAdapter extends StickyTimeAdapter<CashHistory, PaymentHistoryAdapter.ViewHolder> {

    PaymentHistoryAdapter() {
        super(new DiffUtil.ItemCallback<CashHistory>() {
            @Override
            public boolean areItemsTheSame(@NonNull CashHistory oldItem, @NonNull CashHistory newItem) {
                return true;
            }

            @Override
            public boolean areContentsTheSame(@NonNull CashHistory oldItem, @NonNull CashHistory newItem) {
                // Contents count as unchanged when timestamp and description match; the amount and
                // the other fields are not compared.
                return ObjectsCompat.equals(oldItem.getTimestamp(), newItem.getTimestamp())
                        && ObjectsCompat.equals(oldItem.getDescription(), newItem.getDescription());
            }
        });
    }

    @Override
    public CharSequence getHeaderId(int position, View anchorView) {
        CashHistory item = getItem(position);
        // The header text is the formatted day and month of the item's day start, so all rows of
        // one day give the same header.
        return TimeUtils.formatDayMonth(anchorView.getContext(), item.getDayStartMillis());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_cash_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public boolean isSectionStart(int position) {
        // Position 0 always starts a section; any other row starts one when its day differs from
        // the row above, so entries of one day form a single section only if they are adjacent.
        return position == 0 || getItem(position).getDayStartMillis() != getItem(position - 1).getDayStartMillis();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView payType;
        public TextView timeView;
        private TextView amountView;

        public ViewHolder(View itemView) {
            super(itemView);
            payType = itemView.findViewById(R.id.pay_type);
            timeView = itemView.findViewById(R.id.time);
            amountView = itemView.findViewById(R.id.pay_amount);
        }

        public void bind(CashHistory item) {
            payType.setText(item.getDescription());
            timeView.setText(timeView.getContext().getString(R.string.format_at, TimeUtils.formatTimeOfDay(item.getTimeMillis())));
            String text;
            // With both a pay value and a currency present the row shows "value currency";
            // otherwise it shows the coin amount with a sign from getIncome, so an income of 50
            // gives "+ 50".
            if (item.getPayValue() != null && item.getPayCurrency() != null) {
                text = (item.getPayValue() + " " + item.getPayCurrency());
            } else {
                text = (item.getIncome() ? "+ " : "- ") + item.getMoney().toString();
            }
            amountView.setText(text);
            amountView.setTextColor(ContextCompat.getColor(amountView.getContext(), R.color.text_color5));
            // The text colour is fixed, and only the background tells income from spending.
            int backid = item.getIncome() ? R.drawable.bg_coin_history_plus
                    : R.drawable.bg_coin_history_minus;
            ViewCompat.setBackground(amountView, ContextCompat.getDrawable(amountView.getContext(), backid));
        }
    }
}
