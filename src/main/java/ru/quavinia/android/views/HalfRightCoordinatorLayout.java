package ru.quavinia.android.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dating.mylove.R;
import com.xenione.libs.swipemaker.AbsCoordinatorLayout;
import com.xenione.libs.swipemaker.SwipeLayout;

public class HalfRightCoordinatorLayout extends AbsCoordinatorLayout {

  SwipeLayout foregroundView;
  View backgroundView;

  ValueAnimator colorAnimator;

  public HalfRightCoordinatorLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Maps offsetX onto the 1000 ms animator. For example, 0.25 gives 250 ms, a quarter of the way
   * along the color change. colorAnimator exists only after doInitialViewsLocation() has run.
   */
  @Override public void onTranslateChange(float offsetX, int scroll, float offsetY) {
    // Setup current play time
    colorAnimator.setCurrentPlayTime((long) (offsetX * 1000));
  }

  @Override public void doInitialViewsLocation() {
    foregroundView = (SwipeLayout) findViewById(R.id.foregroundView);
    backgroundView = findViewById(R.id.backgroundView);
    // Swipe range of the foreground is the width of the background view
    foregroundView.anchor(-backgroundView.getWidth(), 0);

    // Create new color animator to change background color
    colorAnimator =
        ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.bg_selected_card),
            ContextCompat.getColor(getContext(), android.R.color.white));
    colorAnimator.addUpdateListener(
        animator -> foregroundView.setBackgroundColor((int) (animator.getAnimatedValue())));
    // 1000 ms matches the * 1000 scale in onTranslateChange(), so the two must change together.
    colorAnimator.setDuration(1000);
  }
}
