/*
 * Arranges one SegmentView per story slide in a row and tracks which slide is current.
 * setCountSegments builds the segments, setDurations gives their lengths, and start, pause,
 * resume, advance, rewind and setPosition drive playback. The segments report start and end back
 * here, where they are turned into indices for the ProgressListener. syncSegments fills every bar
 * before the current one, empties the rest and pauses them all, so moving to another position only
 * redraws; start() must follow to play the current bar.
 */
package ru.quavinia.android.ui.story;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.List;

public class SegmentedProgressBar extends LinearLayout implements SegmentView.SegmentListener {

    private final List<SegmentView> segments = new ArrayList<>();
    /**
     * Weight 1 and zero width split the row equally among segments; these params gain a left gap
     * from the divider padding in init.
     */
    private final LinearLayout.LayoutParams segmentParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    /**
     * Used only for the first segment, so the row does not start with a gap.
     */
    private final LinearLayout.LayoutParams firstSegmentParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

    private ProgressListener listener;
    private int currentIndex = 0;
    /**
     * Guards pause and resume against repeated calls, so each segment animator is paused or
     * resumed at most once per change.
     */
    private int playState = 0; // 0: stop, 1: play, 2: pause

    public SegmentedProgressBar(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        segmentParams.setMargins(getDividerPadding(), 0, 0, 0);
    }

    @Override
    public void onSegmentStart(final SegmentView segmentView) {
        if (this.listener == null) {
            return;
        }
        currentIndex = segments.indexOf(segmentView);
        Log.d("SegmentedProgressBar", "onStart: " + currentIndex);
        // A segment not in the list, such as one already removed, gives -1 and is not reported.
        if (currentIndex < 0) {
            return;
        }
        this.listener.onSegmentStarted(currentIndex);
    }

    @Override
    public void onSegmentEnd(final SegmentView segmentView) {
        if (this.listener == null) {
            return;
        }
        currentIndex = segments.indexOf(segmentView);
        Log.d("SegmentedProgressBar", "onEnd: " + currentIndex);
        if (this.listener != null) {
            this.listener.onSegmentEnded(currentIndex);
        }
    }

    public void clearSegments() {
        this.listener = null;
        removeAllViews();
        for (final SegmentView it : segments) {
            it.release();
        }
        segments.clear();
    }

    public boolean advance() {
        // For example, with 3 segments and currentIndex 1 it moves to 2 and returns true; at 2 it
        // calls onComplete2 and returns false.
        if (currentIndex < (segments.size() - 1)) {
            setPosition(++currentIndex);
            return true;
        }
        if (this.listener != null) {
            this.listener.onComplete2();
        }
        return false;
    }

    public void pause() {
        if (playState == 2) {
            return;
        }

        // Skips the call when the index lies past the end, for example before any segments exist.
        if (segments.size() > currentIndex) {
            segments.get(currentIndex).pause();
        }

        playState = 2;
    }

    public void syncSegments() {

        for (int i=0; i<segments.size(); i++) {
            final SegmentView segment = segments.get(i);
            // Bars before the current one are shown full and the rest empty, whatever their
            // animators were doing.
            segment.setProgress(i < currentIndex ? 1f : 0f);
            segment.pause();
        }

    }

    public boolean rewind() {
        if (currentIndex > 0) {
            setPosition(--currentIndex);
            return true;
        }
        return false;
    }

    public void resume() {
        if (playState == 1) {
            return;
        }

        if (segments.size() > currentIndex) {
            segments.get(currentIndex).resume();
        }

        playState = 1;
    }

    public void start() {
        syncSegments();

        if (segments.size() > currentIndex) {
            segments.get(currentIndex).start();
        }

        playState = 1;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    public void setCountSegments(final int count) {
        // Grows from the current child count, so calling again with a larger count keeps the
        // existing segments and only adds the missing ones.
        for (int i = getChildCount(); i < count; i++) {
            final SegmentView segment = new SegmentView(getContext());
            segment.setSegmentListener(this);
            segments.add(segment);
            addView(segment, i == 0 ? firstSegmentParams : segmentParams);
        }

        // Shrinks from the end: with 5 children and count 3, the children at index 4 and 3 are
        // released and removed.
        for (int i = getChildCount(); i > count; i--) {
            final SegmentView child = (SegmentView) getChildAt(i - 1);
            child.release();
            segments.remove(child);
            removeView(child);
        }
    }

    public void setDurations(final List<Long> durations) {
        for (int i = 0; i < segments.size(); i++) {
            // Durations repeat cyclically when there are fewer of them than segments, so the list
            // must not be empty. For example, [3000, 5000] over 3 segments gives 3000, 5000, 3000.
            final long duration = durations.get(i % durations.size());
            segments.get(i).setSegmentDuration(duration);
        }
    }

    public void setPosition(final int position) {
        // Only moves and redraws the bars; nothing plays until start() is called.
        currentIndex = position;
        syncSegments();
        if (this.listener != null) {
            this.listener.onPositionChanged(position);
        }
    }

    public void setProgressListener(final ProgressListener listener) {
        this.listener = listener;
    }

    public void setTint(final int color) {
        for (int i = 0; i < getChildCount(); i++) {
            final SegmentView child = (SegmentView) getChildAt(i);
            ImageViewCompat.setImageTintList(child, ColorStateList.valueOf(color));
        }
    }

    public interface ProgressListener {

        void onComplete2();

        void onPositionChanged(int position);

        void onSegmentEnded(int index);

        void onSegmentStarted(int index);

    }

}
