/*
 * Profile list section with one row about profile boosting, shown only once a region name is set.
 * The section keeps state from its setters and passes all of it to the holder's bind2 on each
 * bind: place, boost flag, tooltip choice and host, and raise-variant text. When boosting is
 * active, the row shows the place in the region, a raise button for places above 1, an optional
 * tooltip and, past place 500, extra raise texts. Otherwise it shows the not-in-search notice and
 * an enable-search control.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;


import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.widget.Section;

public class BoostProfileSection extends Section {
    private static final String logTag =  BoostProfileSection.class.toString();

    private String regionName;

    /**
     * Kept from the last active setBoostPlace call; bind2 treats null as 0.
     */
    private Integer place;

    private boolean boostActive;

    private boolean showTooltip = false;

    private boolean showRaiseVariant = false;
    private String raiseVariantText = "";

    private final View.OnClickListener actionClickListener;
    private final View.OnClickListener enableSearchListener;

    Context context;
    LifecycleOwner lifecycleOwner;

    public BoostProfileSection(View.OnClickListener actionClickListener,
                               View.OnClickListener enableSearchListener) {
        this.actionClickListener = actionClickListener;
        this.enableSearchListener = enableSearchListener;
    }

    /**
     * When boostActive is false the place is left as it was, and bind2 ignores it in that case.
     */
    public void setBoostPlace(boolean boostActive, Integer place) {
        this.boostActive = boostActive;
        if(boostActive)
            this.place = place;
    }

    /**
     * The context and lifecycle owner are needed to build the tooltip, so they must be set before
     * any bind with showTooltip true.
     */
    public void setTooltipHost(boolean showTooltip, Context context, LifecycleOwner lifecycleOwner){
        this.showTooltip = showTooltip;
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public int getContentCount() {
        // The row appears only with a non-empty region name, which is also inserted into the place
        // text.
        return !TextUtils.isEmpty(regionName)? 1 : 0;
    }

    @Override
    public int getItemLayoutId() {
        return BoostProfileViewHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new BoostProfileViewHolder(view, actionClickListener, enableSearchListener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        ((BoostProfileViewHolder)holder).bind2(regionName, Pair.create(boostActive, place), showTooltip, context, lifecycleOwner, showRaiseVariant, raiseVariantText);
    }

    /**
     * Static, so it gets both listeners through its constructor rather than from the section.
     */
    private static class BoostProfileViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView{

        private final TextView infoView;
        private final TextView actionView;
        private final View notInSearchView;
        private final View enableSearchView;
        private View.OnClickListener actionListener;
        private Balloon tooltip;
        private View tooltipAnchor;
        private TextView raiseUpVariantView;
        private TextView raiseUpReasonView;
        BoostProfileViewHolder(View view, View.OnClickListener listener,
                               View.OnClickListener enableSearchListener) {
            super(view);
            infoView = view.findViewById(R.id.info);
            actionView = view.findViewById(R.id.action);
            actionListener = listener;
            // Listeners are attached once here rather than in bind2, so a recycled holder keeps
            // the ones it was created with.
            actionView.setOnClickListener(listener);
            notInSearchView = view.findViewById(R.id.not_in_search);
            enableSearchView = view.findViewById(R.id.enable_search);
            enableSearchView.setOnClickListener(enableSearchListener);
            tooltipAnchor = view.findViewById(R.id.boost_tooltip_anchor);
            raiseUpVariantView = view.findViewById(R.id.raise_up_variant_text);
            raiseUpReasonView = view.findViewById(R.id.raise_up_reason);
        }

        public static int getLayoutRes() {
            return R.layout.item_profile_boost;
        }

        /**
         * Builds the balloon once per holder and reuses it until hideTooltip clears it; a click on
         * it runs the same listener as the action view, and it dismisses on click and follows the
         * given lifecycle owner.
         */
        private void showTooltip(Context context, LifecycleOwner lifecycleOwner){
            if(tooltip == null) {
                Balloon.Builder builder = new Balloon.Builder(context);
                builder.setArrowSize(10)
                        .setArrowOrientation(ArrowOrientation.BOTTOM)
                        .setArrowVisible(true)
                        .setWidthRatio(1.0f)
                        .setTextSize(16.0f)
                        .setArrowPosition(0.5f)
                        .setCornerRadius(9.0f)
                        .setPaddingLeft(15)
                        .setPaddingRight(15)
                        .setPaddingTop(15)
                        .setPaddingBottom(15)
                        .setText(context.getString(R.string.up_profile_tooltip))
                        .setTextColor(ContextCompat.getColor(context, R.color.tooltip_text))
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.tooltip_background))
                        .setOnBalloonClickListener(view -> {
                            actionListener.onClick(view);
                        })
                        .setBalloonAnimation(BalloonAnimation.ELASTIC)
                        .setLifecycleOwner(lifecycleOwner)
                        .setDismissWhenClicked(true);
                tooltip = builder.build();
            }
            // The delay lets the anchor get laid out before the tooltip is shown. The delayed
            // show runs on the main thread and skips a tooltip that was hidden meanwhile.
            if(!(tooltip.isShowing())) {
                // Show the tooltip after a short delay
                tooltipAnchor.postDelayed(() -> {
                    if(tooltip != null && !tooltip.isShowing())
                        tooltip.showAlignTop(tooltipAnchor);
                }, 300);

            }
            Log.d(logTag, "--------> tooltip.show()");
        }

        public void bind2(String regionName, Pair<Boolean,Integer> boost, boolean showToolTip,
                         Context context, LifecycleOwner lifecycleOwner,
                         boolean isShowRaiseVariant, String raiseVariant) {
            boolean boostActive = boost.first;
            Integer place = boost.second;
            // A missing place counts as 0, which hides the raise button and both texts shown past
            // place 500.
            if(place == null) place = 0;
            if(boostActive) {
                String placeText = infoView.getResources().getString(R.string.profile_place,
                        regionName, place);
                placeText = NumberUtil.format(placeText);
                infoView.setText(placeText);
                infoView.setVisibility(View.VISIBLE);
                actionView.setText(R.string.profile_to_raise_up3);
                // The raise button shows only for places above 1: place 1 hides it, and place 2
                // shows it.
                actionView.setVisibility(place > 1 ? View.VISIBLE : View.GONE);
                notInSearchView.setVisibility(View.GONE);
                enableSearchView.setVisibility(View.GONE);

                if(showToolTip){
                    showTooltip(context, lifecycleOwner);
                    Log.d(logTag, " -----------> showToolTip");
                } else {
                    hideTooltip();
                    Log.d(logTag, " -----------> hideToolTip");
                }

                Log.d(logTag, "------------> bind() isShowRaiseVariant = "+isShowRaiseVariant+" | raiseVariant = "+raiseVariant);
                // Both texts key on place 500: at 501 the reason always shows, and the variant
                // text shows only if the section enabled it; at 500 or below both are hidden.
                if(place > 500 && isShowRaiseVariant) {
                    raiseUpVariantView.setText(raiseVariant);
                    raiseUpVariantView.setVisibility(View.VISIBLE);
                } else {
                    raiseUpVariantView.setVisibility(View.GONE);
                }

                if(place>500)
                    raiseUpReasonView.setVisibility(View.VISIBLE);
                else
                    raiseUpReasonView.setVisibility(View.GONE);

            }
            else {
                // An inactive boost hides every place-related view and shows only the
                // not-in-search notice and the enable-search control; the tooltip is left as it
                // is.
                infoView.setVisibility(View.GONE);
                actionView.setVisibility(View.GONE);
                notInSearchView.setVisibility(View.VISIBLE);
                enableSearchView.setVisibility(View.VISIBLE);
                raiseUpVariantView.setVisibility(View.GONE);
                raiseUpReasonView.setVisibility(View.GONE);
            }
        }

        /**
         * Nulling the reference makes the next showTooltip build a fresh balloon and makes a
         * pending delayed show skip.
         */
        public void hideTooltip(){
            if(tooltip != null) {
                tooltip.dismiss();
                tooltip = null;
            }
        }
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    /**
     * Variant 0 always enables the first raise text. Any other variant enables the second text
     * when days are at most 10 for a male gender, or at most 35 otherwise; for example, 12 days
     * enables it for a non-male user but not for a male one. When the text is disabled, the old
     * text is kept but not shown.
     */
    public void updateRaiseVariant(Context context, int variant, int days, String gender) {
        if(variant == 0){
            showRaiseVariant = true;
            raiseVariantText = context.getString(R.string.raise_up_variant_1);
            return;
        }
        if((UserUtil.isMale(gender) && days<=10) || (!UserUtil.isMale(gender) && days<=35)) {
            showRaiseVariant = true;
            raiseVariantText = context.getString(R.string.raise_up_variant_2);
        }
        else {
            showRaiseVariant = false;
        }
    }

    /**
     * A non-empty name makes getContentCount report one row.
     */
    public void setRegionName(String regionName){
        this.regionName = regionName;
    }
}
