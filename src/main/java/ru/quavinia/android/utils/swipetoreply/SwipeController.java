/*
 * Implements swipe-to-reply on a RecyclerView through ItemTouchHelper. Rows can only be swiped
 * left, their movement stops near 130 dp, and a reply icon fades and scales in beside them as they
 * move. getMovementFlags records the row's view, which onChildDraw and drawReplyButton read each
 * frame, so it must run first. A touch listener set on each swipe frame reports a release past 80
 * dp to onSwipeReply. convertToAbsoluteDirection then returns 0 once, so the helper does not
 * complete the swipe.
 */
package ru.quavinia.android.utils.swipetoreply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

public class SwipeController extends ItemTouchHelper.Callback {

    private final static String TAG = SwipeController.class.toString();

    private Context context;
    private ISwipeControllerActions actions;

    /**
     * The dX last handed to the helper; onChildDraw compares each new dX with it.
     */
    private float lastDeltaX = 0;
    private View itemView;

    private float replyProgress = 0;
    private long lastFrameTime = 0;

    /**
     * Set on finger up or cancel, and consumed by the next convertToAbsoluteDirection call.
     */
    private boolean touchReleased = false;
    private boolean hapticFired = false;
    private boolean swiping = false;

    private Drawable replyIcon;
    private int iconOffsetDp = 12;


    private RecyclerView.ViewHolder currentViewHolder;

    int iconStartX = 0;
    int iconSizePx = 0;

    public SwipeController(Context context, ISwipeControllerActions actions, int fStartX) {
        this.context = context;
        this.actions = actions;
        this.iconStartX = fStartX;

        replyIcon = context.getResources().getDrawable(R.drawable.ic_reply_left);
        iconSizePx = dpToPx(30);
    }

    private int dpToPx(int dp) {
        return DimensionUtils.dpToPx(dp, context);
    }


    private void drawReplyButton(Canvas c) {
        if (currentViewHolder == null) {
            return;
        }

        float translationX = Math.abs(itemView.getTranslationX());

        Log.d(TAG, "--------------------> drawReplyButton: translationX = " + translationX);
        long newTime = System.currentTimeMillis();
        // Caps the step at 17 ms, about one frame at 60 fps, so the first frame (lastFrameTime 0)
        // or a pause cannot jump the animation. Each capped step adds about 0.094, so roughly 11
        // frames fill the progress.
        long dt = Math.min(17, newTime - lastFrameTime);
        lastFrameTime = newTime;

        float alpha;
        float scale;
        float alphaStart = dpToPx(30);

        // From 30 dp out, progress grows and the row is redrawn until progress reaches 1. Between
        // 0 and 30 dp it shrinks, snapping to 0 below 0.1. At rest, all swipe state is reset for
        // the next gesture.
        boolean showing = translationX >= alphaStart;
        if (showing) {
            if (replyProgress < 1.0f) {
                replyProgress += dt / 180.0f;
                if (replyProgress > 1.0f) {
                    replyProgress = 1.0f;
                } else {
                    itemView.invalidate();
                }
            }
        } else if (translationX > 0.0f) {
            if (replyProgress > 0.0f) {
                replyProgress -= dt / 180.0f;
                if (replyProgress < 0.1f) {
                    replyProgress = 0.0f;
                }
            }
            itemView.invalidate();
        } else {
            replyProgress = 0.0f;
            swiping = false;
            hapticFired = false;
        }

        if (showing) {
            // The scale overshoots: progress 0 to 0.8 maps to scale 0 to 1.2, then scale falls
            // back to 1.0 at progress 1, so 0.4 gives 0.6 and 0.9 gives 1.1.
            if (replyProgress <= 0.8f) {
                float t = replyProgress / 0.8f;
                scale = t * 1.2f;
            } else {
                float t = (replyProgress - 0.8f) / 0.2f;
                scale = 1.2f - t * 0.2f;
            }

            alpha = replyProgress / 0.8f;
        } else {
            alpha = replyProgress;
            scale = replyProgress;
        }

        // The int cast applies to alpha before the multiply, so alpha 0.9 gives 0 and alpha 1.25
        // gives 255.
        int value = Math.min(255, (int) alpha * 255);
        replyIcon.setAlpha(value);

        if (swiping) {
            if (!hapticFired && itemView.getTranslationX() >= dpToPx(100)) {
                itemView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            hapticFired = true;
        }

        int iconX = 0;
        float x;
        // Past 80 dp, with density 2 (icon 60 px), scale 1 and iconStartX 1000, x = 1000 - 12 - 60
        // - 24 = 904; below 80 dp, x = 1060.
        if (translationX > dpToPx(80)) {
            iconX = iconStartX - Math.round(iconOffsetDp * scale) - iconSizePx;
            x = iconX;
            x -= dpToPx(iconOffsetDp) * scale;
        } else {
            x = iconStartX + iconSizePx;
        }

        float y = itemView.getTop() + itemView.getMeasuredHeight() / 2.0f;

        Log.d(TAG, "------------> x = " + iconX + " | y = " + y);

        replyIcon.setBounds(
                new Rect(
                        (int) x,
                        (int) (y - (iconSizePx * 0.5f)),
                        (int) (x + iconSizePx),
                        (int) (y + (iconSizePx * 0.5f)))
        );

        replyIcon.draw(c);
        replyIcon.setAlpha(255);

    }


    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchListener(RecyclerView recyclerView, final RecyclerView.ViewHolder finalViewHolder) {
        // Replaces any listener set on the list before. Returning false leaves the event to the
        // RecyclerView and the helper.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    touchReleased = true;
                } else {
                    touchReleased = false;
                }
                if (touchReleased) {
                    // The same 80 dp point at which the icon moves inward.
                    if (Math.abs(itemView.getTranslationX()) >= dpToPx(80)) {
                        actions.onSwipeReply(finalViewHolder.getAdapterPosition());
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        // Drag reordering is not used. onSwiped stays empty because convertToAbsoluteDirection
        // keeps swipes from completing.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            attachTouchListener(recyclerView, viewHolder);
        }

        // The helper may move the row while it is under 130 dp out, or when dX rises above the
        // last value, which for a left swipe means back toward rest. Dragging further past 130 dp
        // leaves the row where it is.
        if (Math.abs(itemView.getTranslationX()) < dpToPx(130) || dX > lastDeltaX) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            lastDeltaX = dX;
            swiping = true;
        }

        currentViewHolder = viewHolder;

        drawReplyButton(c);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // a released swipe must not be completed by the helper
        if (touchReleased) {
            // Clearing the flag means only the first query after a release gets 0.
            touchReleased = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Stores the row view read by onChildDraw, drawReplyButton and the touch listener. Only
        // left swipes are allowed, with no drags.
        this.itemView = viewHolder.itemView;
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
    }



}
