/*
 * Row or column of small dot views, one per page: the dot at the current position gets the
 * selected background and an "in" animation, and the previous dot gets the unselected background
 * and an "out" animation. configure, which the constructor calls, must run first because it fixes
 * the sizes, the drawables and the four animators used later. setItemCount rebuilds all dots using
 * the zero-duration animators, so each dot starts in its final state. setCurrentPosition moves
 * between dots with the normal animators, and currentPosition is -1 until a position is set.
 */
package ru.quavinia.android.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.dating.mylove.R;

public class CircleIndicator extends LinearLayout {

	protected int currentPosition = -1;

	protected int indicatorWidth = -1;

	protected int indicatorHeight = -1;

	protected int indicatorMargin = -1;

	protected Animator animatorIn;

	protected Animator animatorOut;

	protected Animator immediateAnimatorOut;

	protected Animator immediateAnimatorIn;

	protected int unselectedDrawable;

	protected int selectedDrawable;

	private int itemCount;



	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		Config config = createConfig(context, attrs);
		configure(config);
	}

	private Config createConfig(Context context, AttributeSet attrs) {
		return new Config();
	}

	/**
	 * When no reverse animator is given, the forward resource is loaded again and driven by
	 * ReverseInterpolator so it plays backwards; otherwise the reverse resource is used as is.
	 */
	protected Animator createAnimatorOut(Config config) {
		final Animator animatorOut;
		if (config.animatorReverseResId == 0) {
			animatorOut = AnimatorInflater.loadAnimator(getContext(), config.animatorResId);
			animatorOut.setInterpolator(new ReverseInterpolator());
		} else
			animatorOut = AnimatorInflater.loadAnimator(getContext(), config.animatorReverseResId);

		return animatorOut;
	}

	protected Animator createAnimatorIn(Config config) {
		return AnimatorInflater.loadAnimator(getContext(), config.animatorResId);
	}

	protected void createIndicators(int count, int currentPosition) {
		int orientation = getOrientation();
		// Only the dot at currentPosition is selected; with currentPosition -1, as before any
		// setCurrentPosition call, every dot starts unselected.
		for (int i = 0; i < count; i++) {
			int drawableId;
			final Animator animator;
			if (currentPosition == i) {
				drawableId = selectedDrawable;
				animator = immediateAnimatorIn;
			} else {
				drawableId = unselectedDrawable;
				animator = immediateAnimatorOut;
			}
			addIndicator(orientation, drawableId, animator);
		}
	}

	protected void addIndicator(int orientation, int backgroundDrawableId, Animator animator) {
		// All dots share one immediate animator, so a run that is still going is stopped before
		// the animator is retargeted to the new dot.
		if (animator.isRunning()) {
			animator.end();
			animator.cancel();
		}

		View Indicator = new View(getContext());
		Indicator.setBackgroundResource(backgroundDrawableId);
		// addView with a width and height creates LinearLayout params, which is why the cast below
		// holds; margins are set only on the two sides along the orientation.
		addView(Indicator, indicatorWidth, indicatorHeight);
		final LayoutParams lp = (LayoutParams) Indicator.getLayoutParams();

		if (orientation == HORIZONTAL) {
			lp.leftMargin = indicatorMargin;
			lp.rightMargin = indicatorMargin;
		} else {
			lp.topMargin = indicatorMargin;
			lp.bottomMargin = indicatorMargin;
		}

		Indicator.setLayoutParams(lp);
		animator.setTarget(Indicator);
		animator.start();
	}

	protected void animateIndicator(int newPosition) {

		if (animatorOut.isRunning()) {
			animatorOut.end();
			animatorOut.cancel();
		}

		if (animatorIn.isRunning()) {
			animatorIn.end();
			animatorIn.cancel();
		}

		View currentIndicator;
		if (currentPosition >= 0) {
			currentIndicator = getChildAt(currentPosition);
			if (currentIndicator != null) {
				currentIndicator.setBackgroundResource(unselectedDrawable);
				animatorOut.setTarget(currentIndicator);
				animatorOut.start();
			}
		}

		currentIndicator = getChildAt(newPosition);
		if (currentIndicator != null) {
			currentIndicator.setBackgroundResource(selectedDrawable);
			animatorIn.setTarget(currentIndicator);
			animatorIn.start();
		}
	}

	/**
	 * animateIndicator runs before currentPosition changes because it uses the old value to find
	 * the dot to deselect.
	 */
	public void setCurrentPosition(int position) {
		animateIndicator(position);

		if (currentPosition == position) {
			return;
		}

		currentPosition = position;
	}

	public void setItemCount(int count) {
		// The same count does nothing; any other count removes every dot and rebuilds them,
		// keeping the current selection.
		if (itemCount == count) {
			return;
		}

		itemCount = count;

		removeAllViews();

		createIndicators(count, currentPosition);
	}

	public void configure(Config config) {

		Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// The default is 5dp rounded to whole pixels: at density 3.0 that is 15.0 + 0.5, truncated
		// to 15 px, and at density 1.5 it is 7.5 + 0.5, giving 8 px. Negative config values mean
		// use this default.
		int defIndicatorStandardSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics)+0.5f);

		indicatorWidth = (config.width < 0) ? defIndicatorStandardSize : config.width;
		indicatorHeight = (config.height < 0) ? defIndicatorStandardSize : config.height;
		indicatorMargin = (config.margin < 0) ? defIndicatorStandardSize : config.margin;

		animatorIn = createAnimatorIn(config);
		immediateAnimatorIn = createAnimatorIn(config);
		immediateAnimatorIn.setDuration(0);
		animatorOut = createAnimatorOut(config);
		immediateAnimatorOut = createAnimatorOut(config);
		immediateAnimatorOut.setDuration(0);

		// With unselectedBackgroundId 0, unselected dots reuse config.backgroundResId, so with the
		// Config defaults both states are white_radius.
		selectedDrawable = (config.backgroundResId == 0) ? R.drawable.white_radius : config.backgroundResId;
		unselectedDrawable = (config.unselectedBackgroundId == 0) ? config.backgroundResId : config.unselectedBackgroundId;

		setOrientation(config.orientation == VERTICAL ? VERTICAL : HORIZONTAL);
		setGravity(config.gravity < 0 ? Gravity.CENTER : config.gravity);
	}

	public class Config {
		int width = -1;
		int height = -1;
		int margin = -1;
		int animatorResId = R.animator.scale_with_alpha;
		int animatorReverseResId = 0;
		int backgroundResId = R.drawable.white_radius;
		int unselectedBackgroundId;
		int orientation = HORIZONTAL;
		int gravity = Gravity.CENTER;

		Config() {}
	}

	protected class ReverseInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float value) {
			// Maps 0..1 to 1..0, so 0.25 becomes 0.75 and an animator runs from its end values
			// back to its start values.
			return Math.abs(1.0f - value);
		}
	}
}
