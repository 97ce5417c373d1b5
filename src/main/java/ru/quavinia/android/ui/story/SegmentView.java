/*
 * Draws one bar of a story progress indicator by animating the level of its progress drawable from
 * 0 to 10000 over a duration set per segment, five seconds by default. The view listens to its own
 * animator and passes start and end events to one SegmentListener, which SegmentedProgressBar uses
 * to track the current segment. Pause and resume use Animator.pause and resume on API 19 and
 * above. On older versions they save the play time, cancel, restart and seek back to it, with
 * listeners removed so that no extra start or end events are sent. After release the animator is
 * null, so the view must not be used again.
 */
package ru.quavinia.android.ui.story;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dating.mylove.R;

class SegmentView extends AppCompatImageView implements Animator.AnimatorListener {

    private ObjectAnimator animator;
    private @Nullable SegmentListener listener = null;
    private long pausedPlayTime;

    public SegmentView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setImageLevel(1);
        setImageResource(R.drawable.story_progress); // set story progress drawable to this view
        // The level runs across the full 0 to 10000 drawable range, so a finished animation shows
        // the bar full.
        this.animator = ObjectAnimator.ofInt(getDrawable(), "level", 0, 10000); // set animator to change drawable Level value
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(5000L);
        this.animator.addListener(this);
    }

    /**
     * Listeners are removed before cancel so that cancelling does not report a segment end.
     */
    public void release() {
        this.animator.removeAllListeners();
        this.animator.cancel();
        this.listener = null;
        this.animator = null;
    }

    public void pause() {
        if (Build.VERSION.SDK_INT >= 19) {
            this.animator.pause();
            return;
        }

        // Cancel also fires the end callback on an animator, so listeners are removed first,
        // keeping a pause from looking like a finished segment.
        this.animator.removeAllListeners();
        this.pausedPlayTime = animator.getCurrentPlayTime();
        this.animator.cancel();
        this.animator.addListener(this);
    }

    public void resume() {
        if (Build.VERSION.SDK_INT >= 19) {
            this.animator.resume();
            return;
        }

        this.animator.removeAllListeners();
        this.animator.start();
        // Seeking after start sets the progress back to where it was paused; listeners stay
        // removed until then so the restart does not report a new segment start.
        this.animator.setCurrentPlayTime(this.pausedPlayTime);
        this.animator.addListener(this);
    }

    public void setSegmentDuration(long duration) {
        this.animator.setDuration(duration);
    }

    public void setProgress(float progress) {
        // Maps 0..1 to the drawable's level range; for example 0.5 gives level 5000 and 1 fills
        // the bar.
        this.setImageLevel((int) (10000 * progress));
    }

    public void setSegmentListener(@Nullable SegmentListener listener) {
        this.listener = listener;
    }

    public void start() {
        // When the animator is already running, the listener is told of a start directly, before
        // start() is called again.
        if (this.listener != null && animator.isStarted()) {
            this.listener.onSegmentStart(SegmentView.this);
        }
        this.animator.start();
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        if (this.listener != null) {
            this.listener.onSegmentStart(this);
        }
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        if (this.listener != null) {
            this.listener.onSegmentEnd(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    public interface SegmentListener {
        void onSegmentStart(SegmentView segmentView);
        void onSegmentEnd(SegmentView segmentView);
    }
}
