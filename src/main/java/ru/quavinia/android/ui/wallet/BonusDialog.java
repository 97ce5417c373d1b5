/*
 * Shows a bonus offer dialog: either a promo image from a URI kept at its given aspect ratio, or a
 * built-in multiplier icon chosen by rate, plus a description and a live hours, minutes and
 * seconds countdown to a deadline. newInstance packs every value into the arguments bundle,
 * onCreate reads them back into fields, onCreateView finds the views, and onViewCreated fills them
 * and starts the timer, so the fields are set before any view code uses them. A click on close
 * goes to the close listener and any other click to the promo listener, and every click dismisses;
 * the timer dismisses the dialog when time runs out and is cancelled in onDestroyView.
 */
package ru.quavinia.android.ui.wallet;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

import java.util.Date;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.utils.TimeUtils;

public class BonusDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The deadline is stored as an absolute time, so a deadline already passed gives a negative
     * remaining duration.
     */
    public static BonusDialog newInstance(
            int rate,
            Uri promoUri,
            Integer promoWidth,
            Integer promoHeight,
            String description,
            Date timeLeft
    ) {
        BonusDialog dialog = new BonusDialog();
        Bundle args = new Bundle();
        args.putInt("rate", rate);
        args.putParcelable("promo_url", promoUri);
        // Width and height are stored only when given; onCreate reads a missing one back as 0.
        if (promoWidth != null)
            args.putInt("promo_wight", promoWidth);
        if (promoHeight != null)
            args.putInt("promo_height", promoHeight);
        args.putString("description", description);
        // Stored as epoch milliseconds; when absent, onCreate reads 0, so the computed duration is
        // negative and CountDownTimer finishes at once.
        if (timeLeft != null)
            args.putLong("time_left", timeLeft.getTime());

        dialog.setArguments(args);
        return dialog;
    }

    private View rootView;
    private ImageView closeButton;
    private ImageView icon;
    private ImageView promoImage;
    private TextView descriptionView;
    private TextView hourHi;
    private TextView hourLo;
    private TextView labelHours;
    private TextView minutesHi;
    private TextView minutesLo;
    private TextView labelMinutes;
    private TextView secondsHi;
    private TextView secondsLo;
    private View actionButton;


    private int rate;
    private Uri promoUrl;
    private Integer promoWidth;
    private Integer promoHeight;
    private String description;
    private Long timeLeft;
    private CountDownTimer bonusTimer;

    /**
     * Held only in fields, not in the arguments, so they must be set on each instance after
     * newInstance and are absent from an instance the framework recreates from its arguments.
     */
    private View.OnClickListener promoClickListener;
    private View.OnClickListener closeClickListener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view shares this listener, so a tap anywhere on the content counts as a promo
        // click and dismisses the dialog.
        view.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The white close icon is used over the promo image and the other one over the plain
        // background.
        closeButton.setImageResource(promoUrl != null ? R.drawable.ic_close_white : R.drawable.ic_close_dialog);

        boolean hasImage = promoUrl != null;

        icon.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        promoImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);

        if (hasImage){
            // Keep the promo image at the aspect ratio given by the server
            final ConstraintSet set = new ConstraintSet();
            // The layout root must be a ConstraintLayout, or this cast throws.
            final ConstraintLayout cl = (ConstraintLayout) view;
            set.clone(cl);
            // Gives a ratio string such as "600:300" for a 600 x 300 promo; cloning the layout's
            // constraints, changing one and reapplying them updates only this view.
            set.setDimensionRatio(promoImage.getId(), promoWidth + ":" + promoHeight);
            set.applyTo(cl);

            GlideApp.with(promoImage.getContext())
                    .load(promoUrl)
                    .fitCenter()
                    .into(promoImage);
        } else {
            // Rates other than 2 to 5 keep whatever icon the layout declares; onCreate reads a
            // missing rate as 1.
            switch (rate) {
                case 2:
                    icon.setImageResource(R.drawable.img_bonus_x2);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.img_bonus_x3);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.img_bonus_x4);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.img_bonus_x5);
                    break;
            }
        }

        descriptionView.setText(description);

        actionButton.setOnClickListener(this);

        // The duration is the deadline minus the current time, ticking once a second; a deadline
        // 90000 ms ahead gives a 90-second countdown.
        bonusTimer = new BonusLeftDownTimer(timeLeft - System.currentTimeMillis(),1000);
        bonusTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks from writing to views that are being torn down.
        if (bonusTimer != null) {
            bonusTimer.cancel();
            bonusTimer = null;
        }
        super.onDestroyView();
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(
                R.drawable.rounded_dialog
        );

        return dialog;
    }



    public BonusDialog setOnPromoClickListener(View.OnClickListener listener){
        this.promoClickListener = listener;
        return this;
    }


    public BonusDialog setOnCloseClickListener(View.OnClickListener listener){
        this.closeClickListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        rate = bundle.getInt("rate", 1);
        promoUrl = bundle.getParcelable("promo_url");
        // Bundle.getInt returns 0 for a missing key, so these Integer fields are never null after
        // this.
        promoWidth = bundle.getInt("promo_wight");
        promoHeight = bundle.getInt("promo_height");
        description = bundle.getString("description");
        // A missing deadline likewise reads as 0.
        timeLeft = bundle.getLong("time_left");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bonus_dialog_fragment, null);

        closeButton = rootView.findViewById(R.id.close);
        icon = rootView.findViewById(R.id.icon);
        promoImage = rootView.findViewById(R.id.promo);
        descriptionView = rootView.findViewById(R.id.description);
        hourHi = rootView.findViewById(R.id.hour_hi);
        hourLo = rootView.findViewById(R.id.hour_lo);
        labelHours = rootView.findViewById(R.id.label_hours);
        minutesHi = rootView.findViewById(R.id.minutes_hi);
        minutesLo = rootView.findViewById(R.id.minutes_lo);
        labelMinutes = rootView.findViewById(R.id.label_minutes);
        secondsHi = rootView.findViewById(R.id.seconds_hi);
        secondsLo = rootView.findViewById(R.id.seconds_lo);
        actionButton = rootView.findViewById(R.id.action);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Every id except close, including the root view and the action button, counts as a promo
        // click; the dialog dismisses in both branches.
        if (v.getId() != R.id.close) {
            if (promoClickListener != null) {
                promoClickListener.onClick(v);
            }
        } else if (closeClickListener != null) {
            closeClickListener.onClick(v);
        }
        dismiss();
    }


    /**
     * Inner, not static, so it can reach the dialog's digit views and its fragment state.
     */
    public class BonusLeftDownTimer extends CountDownTimer {


        public BonusLeftDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // dismissAllowingStateLoss avoids the exception plain dismiss throws once the activity
            // has saved its state, which can happen when the timer ends in the background.
            if (getActivity() != null && isAdded()) {
                BonusDialog.this.dismissAllowingStateLoss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
           // Truncated to whole seconds, so 5999 ms shows as 5 s.
           int secondsTimeLeft = (int) (millisUntilFinished / 1000);


            // Ticks can still arrive while the fragment is detached, and getResources would fail
            // then.
            if (isAdded()) {
                TimeUtils.TimeAgoInfo time = TimeUtils.splitDuration(secondsTimeLeft);
                // Each unit is split into a tens and a units digit, so a split of 1 h 2 min 5 s
                // shows 0 1, 0 2 and 0 5; the plural labels follow the hour and minute counts.
                hourHi.setText(String.valueOf(time.getHours() / 10));
                hourLo.setText(String.valueOf(time.getHours() % 10));
                labelHours.setText(getResources().getQuantityText(R.plurals.hours_text, time.getHours()));

                minutesHi.setText(String.valueOf(time.getMinutes() / 10));
                minutesLo.setText(String.valueOf(time.getMinutes() % 10));
                labelMinutes.setText(getResources().getQuantityText(R.plurals.minutes_text, time.getMinutes()));

                secondsHi.setText(String.valueOf(time.getSeconds() / 10));
                secondsLo.setText(String.valueOf(time.getSeconds() % 10));
            }
        }
    }
}
