/*
 * Shows one story as a timed slideshow of pages, with an optional podcast played alongside. The
 * story comes from StoryViewModel's LiveData. Its pages set the segment count and lengths of
 * progressIndicator, whose ProgressListener callbacks move currentPage and call prepareAndStart.
 * prepareAndStart binds the page, loads its image and keeps the MediaPlayer in step through
 * currentTimePassed. Taps, presses and the play button drive the same timeline and player, sharing
 * the flags isPlaying, isLoading, segmentStarted and seekPending. Each page leave is reported
 * through recordHit with the start time kept in viewTimes, and the host activity must implement
 * OnCompleteListener.
 */
package ru.quavinia.android.ui.story;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dating.mylove.R;
import com.vincan.medialoader.MediaLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.utils.IntentChooserBuilder;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;
import ru.quavinia.android.vo.StoryPage;

/**
 * The fragment for displaying story.
 */
public class StoryFragment extends Fragment {

    /**
     * Host callbacks: onCompleted runs from onComplete2 after the player is released, and
     * onPrevious runs when a left tap's rewind returns false.
     */
    public interface OnCompleteListener {
        void onCompleted();
        void onPrevious();
    }

    /**
     * Bundle keys written by newInstance and read back in onViewCreated.
     */
    private static final String STORY_ID_KEY = "story_id";
    private static final String NEED_PLAY_KEY = "need_play";
    StoryViewModel viewModel;

    /**
     * Assigned in onAttach by casting the host context; onAttach throws if the cast fails.
     */
    OnCompleteListener completeListener;
    long storyId;
    Story currentStory;

    /**
     * Set on the first non-null story emission, and its size and per-page times define the
     * indicator's segments, so segment indexes and page indexes match.
     */
    List<StoryPage> pages;
    private ImageView photoView;
    private ProgressBar progressBar;
    private View topShadow;
    private View bottomShadow;
    SegmentedProgressBar progressIndicator;

    TextView titleView;
    private ImageView closeButton;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private TextView viewedView;
    private CheckedTextView likesView;
    private TextView actionButton;
    private ImageButton playButton;
    private ImageView shareButton;

    /**
     * currentPosition is the page index last reported by onPositionChanged, and currentPage is the
     * page on screen, null until the story first arrives. Both are fields of the fragment, so they
     * survive a view rebuild.
     */
    int currentPosition = 0;
    StoryPage currentPage = null;
    /**
     * firstLoad is set back to true in onDestroyView, so the next view binds the story again on
     * its first emission.
     */
    private boolean needPlay = false;
    private boolean firstLoad = true;
    /**
     * Keyed by page number, not index, and holds the wall-clock millis at which that page's
     * segment started. SparseArray.get returns null for a page whose segment has not started yet,
     * and that null is what recordHit then receives.
     */
    SparseArray<Long> viewTimes = new SparseArray<>();

    private GlideRequests glideRequests;

    /**
     * isPlaying means the user wants audio running. isLoading is true from initAudio until
     * onPrepared or onError. segmentStarted tells startPlayback to resume the indicator rather
     * than start it again.
     */
    boolean isPlaying = false;
    boolean isLoading = false;
    boolean segmentStarted = false;
    MediaPlayer mediaPlayer = null;
    MediaLoader mediaLoader = null;
    /**
     * currentTimePassed is the podcast offset in ms for the start of the current page, equal to
     * the sum of the visible times of the pages before it. direction is set to 1 or -1 before each
     * advance or rewind, so that onPositionChanged knows whether to add or subtract.
     */
    int currentTimePassed = 0;
    int direction = 1;

    /**
     * Set by a manual tap, so the next prepareAndStart seeks the audio even while it is playing.
     */
    boolean seekPending = false;

    /**
     * Use this factory so that onViewCreated finds both arguments; it reads them without a null
     * check.
     */
    public static StoryFragment newInstance(long storyId, boolean needPlay) {
        StoryFragment fragment = new StoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(STORY_ID_KEY, storyId);
        bundle.putBoolean(NEED_PLAY_KEY, needPlay);
        fragment.setArguments(bundle);
        return fragment;
    }

    public StoryFragment() { }

    /**
     * When currentPage is still null, for example before the story has arrived, prepareAndStart
     * only starts the indicator.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("StoryFragment", "---------> prepareAndStart #3");
        prepareAndStart(currentPage);
    }

    /**
     * viewModel is created in onActivityCreated, which runs before onStart, so it is set by this
     * point. The story is requested again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        viewModel.requestStory(storyId);
    }

    @Override
    public void onViewCreated(View view, Bundle icicle) {
        super.onViewCreated(view, icicle);
        Bundle args = getArguments();
        storyId = args.getLong(STORY_ID_KEY);
        needPlay = args.getBoolean(NEED_PLAY_KEY);
        glideRequests = GlideApp.with(this);

        final GestureDetectorCompat detector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                Log.d("StoryFragment", "onDown: ");
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.d("StoryFragment", "onShowPress: ");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The photo is split at half its width. With a width of 1080 the threshold is 540,
                // so a tap at x=300 goes back and x=800 goes forward. A tap at exactly 540 matches
                // neither branch and returns false.
                float screenWidth = photoView.getWidth();
                float pressedAt = e.getX();
                float leftThreshold = screenWidth / 2;
                if (pressedAt < leftThreshold) {
                    if (currentPage != null) {
                        // The hit is recorded before moving, so it carries the number and start
                        // time of the page being left.
                        viewModel.recordHit(storyId, currentPage.getNumber(),
                                          viewTimes.get(currentPage.getNumber()),
                                          Hit.Direction.prev, Hit.Why.manual);
                        direction = -1;
                        seekPending = true;
                    }
                    // When rewind returns false, the fragment asks the host to step back instead,
                    // and pauses any podcast.
                    if (!progressIndicator.rewind()) {
                        completeListener.onPrevious();
                        if (currentStory.getPodcast() != null) {
                            pausePlayback();
                        }
                    }
                    return true;
                } else if (leftThreshold < pressedAt) {
                    if (currentPage != null) {
                        viewModel.recordHit(storyId, currentPage.getNumber(),
                                          viewTimes.get(currentPage.getNumber()),
                                          Hit.Direction.next, Hit.Why.manual);
                        direction = 1;
                        seekPending = true;
                    }
                    progressIndicator.advance();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d("StoryFragment", "onLongPress: ");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d("StoryFragment", "onFling: ");
                return false;
            }
        });

        // Tints the viewed icon with the label_text color before placing it at the start of the
        // text.
        final VectorDrawableCompat viewedDrawable = VectorDrawableCompat.create(viewedView.getResources(), R.drawable.ic_story_viewed, null);
        DrawableCompat.setTint(viewedDrawable, ContextCompat.getColor(viewedView.getContext(), R.color.label_text));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(viewedView, viewedDrawable, null, null, null);

        // StateListDrawable uses the first state that matches, so the checked like icon is added
        // before the WILD_CARD unlike icon. In the reverse order the wildcard would always win.
        final StateListDrawable likesDrawable = new StateListDrawable();
        likesDrawable.addState(new int[] { android.R.attr.state_checked }, VectorDrawableCompat.create(getResources(), R.drawable.ic_story_like, getContext().getTheme()));
        likesDrawable.addState(StateSet.WILD_CARD, VectorDrawableCompat.create(getResources(), R.drawable.ic_story_unlike, getContext().getTheme()));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(likesView, likesDrawable, null, null, null);

        // Pressing pauses the timeline and the audio and starts the play-button bounce, and
        // releasing undoes both. The player is left alone while loading. The listener always
        // returns true, so it takes every event, and each event is still passed to the gesture
        // detector for tap handling.
        photoView.setOnTouchListener((view1, motionEvent) -> {
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    progressIndicator.pause();
                    if (isPlaying && !isLoading) {
                        mediaPlayer.pause();
                        animator.start();
                        playButton.setImageResource(R.drawable.ic_play_button);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    progressIndicator.resume();
                    if (isPlaying && !isLoading) {
                        mediaPlayer.start();
                        stopAnimation();
                        playButton.setImageResource(R.drawable.ic_pause);
                    }
                    break;
            }

            detector.onTouchEvent(motionEvent);
            return true;
        });

        // Records a close hit for the current page, then releases the player before finishing the
        // activity.
        closeButton.setOnClickListener(view1 -> {
            if (currentPage != null) {
                viewModel.recordHit(storyId, currentPage.getNumber(),
                        viewTimes.get(currentPage.getNumber()),
                        Hit.Direction.close, Hit.Why.manual);
            }
            releaseMediaPlayer();
            getActivity().finish();
        });

        // Stays hidden until initAudio makes it visible for a story that has a podcast.
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assignment flips isPlaying and tests the new value. initAudio always sets
                // isLoading to true, so the first tap after creating a player shows the spinner,
                // and onPrepared starts playback because isPlaying is true. A tap while paused
                // with a prepared player starts it at once.
                if (isPlaying = !isPlaying) {
                    stopAnimation();
                    if (mediaPlayer == null) {
                        initAudio(currentStory.getPodcast());
                    }
                    if (!isLoading) {
                        playButton.setImageResource(R.drawable.ic_pause);
                        startPlayback();
                    } else {
                        playButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        Log.d("StoryFragment", "-------> set isPlaying = true #1");
                        isPlaying = true;
                    }
                } else {
                    // When pausing during loading, only the flag is cleared, so onPrepared will
                    // just prime the player and seek, without starting it.
                    playButton.setImageResource(R.drawable.ic_play_button);
                    if (!isLoading) {
                        animator.start();
                        pausePlayback();
                    } else {
                        isPlaying = false;
                    }
                }
            }
        });

        shareButton.setOnClickListener(view12 -> shareStory());

        // Moves the play button down by 50 px and back over 500 ms each way, repeating forever, as
        // the paused-state bounce. stopAnimation halts it and resets the offset.
        animator = ObjectAnimator.ofFloat(playButton, "translationY", 0f, 50f);
        animator.setDuration(500);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("StoryFragment", "---------------- onActivityCreated ------------------");

        // Scoped to this fragment and built by the factory from Injection.
        viewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory()).get(StoryViewModel.class);

        viewModel.getStoryById().observe(getViewLifecycleOwner(), new Observer<Story>() {
            @Override
            public void onChanged(@Nullable Story story) {
                // firstLoad makes sure the pages and listeners are bound only once per view. Later
                // emissions, such as a refresh after a like, do not rebuild the timeline.
                if (firstLoad && story != null) {
                    Log.d("StoryFragment", "--------> setCurrentStory = " + story.getTitle());
                    currentStory = story;
                    pages = story.getPages();
                    // Segment lengths are in milliseconds. A page with a visible time of 6 s gives
                    // 6000, and the long cast is applied before multiplying.
                    progressIndicator.setCountSegments(pages.size());
                    List<Long> segmentDurations = new ArrayList<>();
                    for (StoryPage page: pages) {
                        segmentDurations.add(((long)page.getVisibleTimeSec()) * 1000L);
                    }
                    progressIndicator.setDurations(segmentDurations);
                    progressIndicator.setProgressListener(new SegmentedProgressBar.ProgressListener() {
                        @Override
                        public void onSegmentStarted(int index) {
                            Log.d("StoryFragment", "-------> onStartSegment | position = " + index);
                            if (currentPage != null) {
                                viewTimes.put(currentPage.getNumber(), System.currentTimeMillis());
                            }

                            // preloading next page
                            GlideRequests glide = GlideApp.with(StoryFragment.this);
                            index++;
                            if (index < pages.size()) {
                                glide.load(pages.get(index).getImage()).preload();
                            }
                        }

                        @Override
                        public void onSegmentEnded(int index) {
                            if (currentPage != null) {
                                viewModel.recordHit(storyId, currentPage.getNumber(),
                                                  viewTimes.get(currentPage.getNumber()),
                                                  Hit.Direction.next, Hit.Why.timeline);
                            }
                            direction = 1;
                            progressIndicator.advance();
                        }

                        @Override
                        public void onPositionChanged(int position) {
                            Log.d("StoryFragment", "-------> onSetSegment | position = " + position);
                            currentPosition = position;
                            if (currentPosition < pages.size()) {
                                // keep the podcast position in step with the page timeline
                                if (direction == 1) {
                                    currentTimePassed += currentPage.getVisibleTimeSec() * 1000 * direction;
                                } else {
                                    if (currentPosition >= 0) {
                                        currentTimePassed = currentTimePassed - pages.get(currentPosition).getVisibleTimeSec() * 1000;
                                    }
                                }
                                Log.d("StoryFragment", "------> setCurrentPage #1 | currentPosition = " + currentPosition);
                                currentPage = pages.get(currentPosition);
                            }
                            Log.d("StoryFragment", "---------> prepareAndStart #1");
                            prepareAndStart(currentPage);
                        }

                        @Override
                        public void onComplete2() {
                            Log.d("StoryFragment", "------------> onComplete()");
                            releaseMediaPlayer();
                            completeListener.onCompleted();
                        }
                    });
                    titleView.setText(story.getTitle());
                    viewedView.setText(String.valueOf(story.getHitsCount()));
                    likesView.setText(String.valueOf(story.getLikesCount()));
                    likesView.setChecked(story.getLikedByMy());
                    // A click here does not change likesView; the getStoryResource observer below
                    // updates the check state and count.
                    likesView.setOnClickListener(view -> {
                        viewModel.setStoryId(storyId);
                    });
                    // Seeds the local like count that the resource observer later moves up or down
                    // by one.
                    currentLikes = story.getLikesCount();
                    Log.d("StoryFragment", "------> setCurrentPage #2 | currentPosition = " + currentPosition);
                    // currentPosition keeps its value from any earlier view, so a rebuilt view
                    // reopens on the same page.
                    currentPage = pages.get(currentPosition);
                    bindPage(currentPage);
                    if (needPlay) {
                        Log.d("StoryFragment", "---------> prepareAndStart #2");
                        prepareAndStart(currentPage);
                    }
                    firstLoad = false;
                }
            }
        });


        // Emissions that are null, not SUCCESS, or carry no data are ignored.
        viewModel.getStoryResource().observe(getViewLifecycleOwner(), new Observer<Resource<Story>>() {

            @Override
            public void onChanged(@Nullable Resource<Story> it) {
                if (it == null) {
                    return;
                } else if ((it.data == null) || it.status != Resource.Status.SUCCESS) {
                    return;
                }

                Log.d("StoryFragment", "--------------> data.isLikedByMe() = " + it.data.getLikedByMy() + " | likesView.isChecked = " + likesView.isChecked());
                // The count changes only when the liked state really flips. With 10 likes,
                // becoming liked shows 11, and unliking then shows 10 again. The count is kept at
                // 0 or above.
                if (likesView.isChecked() != it.data.getLikedByMy()) {
                    likesView.setChecked(it.data.getLikedByMy());
                    Log.d("StoryFragment", "-----------> currentLikes (before) = " + currentLikes);
                    currentLikes = it.data.getLikedByMy() ? currentLikes + 1 : currentLikes - 1;
                    Log.d("StoryFragment", "-----------> currentLikes (after) = " + currentLikes);
                    if (currentLikes < 0) {
                        currentLikes = 0;
                    }
                    likesView.setText(String.valueOf(currentLikes));
                }
            }
        });

        viewModel.getHitResult().observe(getViewLifecycleOwner(), it -> { });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            completeListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onCompleted");
        }
    }

    /**
     * The like count shown on screen, adjusted locally by one on each change of liked state.
     */
    int currentLikes = 0;

    /**
     * The null check covers calls made before onCreateView has assigned the indicator.
     */
    public void pauseProgress() {
        if (progressIndicator != null) {
            progressIndicator.pause();
        }
    }

    /**
     * Created in onViewCreated and used by the touch, play, pause and error paths.
     */
    ObjectAnimator animator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_story, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        photoView = rootView.findViewById(R.id.photo);
        topShadow = rootView.findViewById(R.id.top_shadow);
        bottomShadow = rootView.findViewById(R.id.bottom_shadow);
        progressIndicator = rootView.findViewById(R.id.indicator);
        titleView = rootView.findViewById(R.id.title);
        closeButton = rootView.findViewById(R.id.close);
        primaryTextView = rootView.findViewById(R.id.text1);
        secondaryTextView = rootView.findViewById(R.id.text2);
        viewedView = rootView.findViewById(R.id.viewed);
        likesView = rootView.findViewById(R.id.likes);
        actionButton = rootView.findViewById(R.id.action);
        playButton = rootView.findViewById(R.id.playButton);
        shareButton = rootView.findViewById(R.id.shareIcon);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    /**
     * progressIndicator is null only before onCreateView, since onDestroyView does not clear it.
     * Once the view exists, the segments are synced and the player is released.
     */
    public void reset() {
        Log.d("StoryFragment", "---------------- reset() -----------------");
        if (progressIndicator != null) {
            progressIndicator.syncSegments();
            releaseMediaPlayer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressIndicator.clearSegments();
        releaseMediaPlayer();
        animator.cancel();
        firstLoad = true;
    }

    /**
     * Lets the host record a manual hit in a given direction for the current page. It does nothing
     * before viewModel or currentPage exist.
     */
    public void sendHit(Hit.Direction dir) {
        if (viewModel != null && currentPage != null) {
            viewModel.recordHit(storyId, currentPage.getNumber(),
                    viewTimes.get(currentPage.getNumber()),
                    dir, Hit.Why.manual);
        }
    }

    /**
     * The link is the base URL with every "api." substring removed, followed by "stories/<id>/".
     * It is sent as plain text with the story title as the subject, through a chooser built by
     * IntentChooserBuilder.
     */
    public void shareStory() {
        if (currentStory != null) {
            int id = (int) currentStory.getStoryId();
            String storyLinkURL = Application.getBaseUrl().replace("api.", "") + "stories/"+id+"/";
            String postText = getContext().getString(R.string.share_story);
            String postTitle = currentStory.getTitle();
            
            Log.d("StoryFragment", "---------> shareLinkClicked() storyLinkURL = " + storyLinkURL);
            Log.d("StoryFragment", "---------> storyImage (uri) = " + currentStory.getImage());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, storyLinkURL);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, postTitle);
            final PackageManager pm = getActivity().getPackageManager();
            IntentChooserBuilder.createShareChooser(StoryFragment.this, sendIntent, pm, storyLinkURL, postText, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        progressIndicator.pause();
        pausePlayback();
    }

    /**
     * A dark page shows both shadows and uses light tints, and a light page hides the shadows and
     * uses black tints. The action button appears only when both the link text and the link Uri
     * are non-null, and it opens the Uri with ACTION_VIEW.
     */
    private void bindPage(StoryPage page) {
        topShadow.setVisibility(!page.getDark() ? View.GONE : View.VISIBLE);
        bottomShadow.setVisibility(!page.getDark() ? View.GONE : View.VISIBLE);
        progressIndicator.setTint(ContextCompat.getColor(
                progressIndicator.getContext(),
                !page.getDark() ? R.color.black : R.color.white));
        titleView.setTextColor(ContextCompat.getColor(
                primaryTextView.getContext(),
                !page.getDark() ? R.color.black_87: R.color.white85));
        primaryTextView.setTextColor(ContextCompat.getColor(
                primaryTextView.getContext(),
                !page.getDark() ? R.color.black_87: R.color.white85));
        primaryTextView.setText(page.getTitle());
        secondaryTextView.setTextColor(ContextCompat.getColor(
                secondaryTextView.getContext(),
                !page.getDark() ? R.color.black_87: R.color.white85));
        secondaryTextView.setText(page.getText());
        closeButton.setColorFilter(ContextCompat.getColor(
                primaryTextView.getContext(),
                !page.getDark() ? R.color.black_87: R.color.white85));
        playButton.setColorFilter(ContextCompat.getColor(
                primaryTextView.getContext(),
                !page.getDark() ? R.color.black_87: R.color.white85));
        if (page.getLinkText() != null && page.getLinkUrl() != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(page.getLinkText());
            actionButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, page.getLinkUrl())));
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * The player gets the URL returned by mediaLoader.getProxyUrl, not the raw podcast URL.
     * isLoading is raised before prepareAsync and is cleared in onPrepared or onError.
     */
    private void initAudio(String url) {
        Log.d("StoryFragment", "--------> initAudio: " + url);
        playButton.setVisibility(View.VISIBLE);
        mediaLoader = MediaLoader.getInstance(getContext());
        final String podcastURL = mediaLoader.getProxyUrl(url);
        mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        }
        try {
            isLoading = true;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(podcastURL);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // If the user already asked for audio, playback starts at once. Otherwise the
                    // player is started and paused, then sought to currentTimePassed, so it waits
                    // at the current page's offset.
                    if (isPlaying) {
                        progressBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        startPlayback();
                    } else {
                        mediaPlayer.start();
                        mediaPlayer.pause();
                        seekAudioTo(currentTimePassed);
                    }
                    isLoading = false;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    Log.d("StoryFragment", "----> onInfo() what = " + what + " | extra = " + extra);
                    switch (what) {
                        // While playing, buffering shows the spinner and pauses both the player
                        // and the timeline, and BUFFERING_END resumes both. Every path returns
                        // false.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (isPlaying) {
                                playButton.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                if (progressIndicator != null) {
                                    progressIndicator.pause();
                                }
                                Log.d("StoryFragment", "----------> buffering start !");
                                return false;
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (isPlaying) {
                                progressBar.setVisibility(View.GONE);
                                playButton.setVisibility(View.VISIBLE);
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                }
                                if (progressIndicator != null) {
                                    progressIndicator.resume();
                                }
                                Log.d("StoryFragment", "----------> buffering end !");
                            } else {
                                return false;
                            }
                            break;
                    }
                    return false;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log.e("StoryFragment", "Media Player Error( what = " + what + " | extra = " + extra);
                    // Resets the loading UI, marks playback stopped and restarts the bounce. It
                    // then drops the player, so the next prepareAndStart or play tap calls
                    // initAudio again.
                    if (isLoading) {
                        progressBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        isLoading = false;
                    }
                    playButton.setImageResource(R.drawable.ic_play_button);
                    isPlaying = false;
                    animator.start();
                    // The failed player is released so that the next play prepares a new one.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry for the host to prepare the current page again, once the view exists.
     */
    public void restartPlayback() {
        if (progressIndicator != null) {
            Log.d("StoryFragment", "---------> prepareAndStart #4");
            prepareAndStart(currentPage);
        }
    }

    /**
     * A null page only starts the indicator. For a podcast story, a player is created when none
     * exists. The spinner stays visible until the image is ready. The timeline then starts only if
     * there is no podcast or audio is playing, so a paused podcast story waits for the play
     * button.
     */
    final void prepareAndStart(StoryPage page) {
        Log.d("StoryFragment", "---------> prepareAndStart page = " + page);
        if (page == null) {
            progressIndicator.start();
            return;
        }
        Log.d("StoryFragment", "--------> currentStory = " + currentStory.getTitle());
        Log.d("StoryFragment", "--------> page.number = " + page.getNumber());
        if (currentStory.getPodcast() != null) {
            Log.d("StoryFragment", "----------> story has podcast = " + currentStory.getPodcast());
            if (mediaPlayer == null) {
                initAudio(currentStory.getPodcast());
            }
            // Seeking is done after a manual tap, and also whenever audio is not playing, but
            // never while the player is still loading. During continuous playback the podcast
            // already runs in step with the timeline, so it is left alone to avoid an audible jump.
            if (!isLoading && (seekPending || !isPlaying)) {
                seekAudioTo(currentTimePassed);
                seekPending = false;
                segmentStarted = false;
            }
            Log.d("StoryFragment", "-------> currentTimePassed = " + currentTimePassed + " | isLoading = " + isLoading);
        } else {
            Log.d("StoryFragment", "--------> podcast URL = null");
        }
        progressBar.setVisibility(View.VISIBLE);
        bindPage(page);
        glideRequests.load(page.getImage()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure as usual. The spinner is not
                // hidden on this path.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // isAdded guards against a load that finishes after the fragment has been
                // detached. Returning false lets Glide put the drawable into photoView.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    if (currentStory.getPodcast() == null || isPlaying) {
                        progressIndicator.start();
                    }
                }
                return false;
            }
        }).into(photoView);
    }

    /**
     * stopPlayback resets the button, isPlaying and segmentStarted before the release. With no
     * player, the call only clears segmentStarted, so repeated calls do nothing more.
     */
    final void releaseMediaPlayer() {
        Log.d("StoryFragment", "-------> releaseMediaPlayer");
        segmentStarted = false;
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * While playing, the player is paused around the seek, then started again together with the
     * timeline. With no player the call does nothing.
     */
    private void seekAudioTo(int millis) {
        Log.d("StoryFragment", "-------> seekAudioTo() millis = " + millis + " | isPlaying =  " + isPlaying + " | isLoading = " + isLoading);
        if (mediaPlayer != null) {
            if (isPlaying) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(millis);
            if (isPlaying) {
                stopAnimation();
                mediaPlayer.start();
                progressIndicator.resume();
                Log.d("StoryFragment", "-----------> mediaPlayer.start()");
            }
        }
    }

    /**
     * Requires a prepared, non-null player; it is called only when isLoading is false, or from
     * onPrepared. The first call after a stop or release starts the indicator, and later calls
     * resume it.
     */
    private void startPlayback() {
        Log.d("StoryFragment", "----------> play START");
        stopAnimation();
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.ic_pause);
        Log.d("StoryFragment", "-------> set isPlaying = true #2");
        isPlaying = true;
        if (segmentStarted) {
            progressIndicator.resume();
        } else {
            progressIndicator.start();
            segmentStarted = true;
        }
    }

    /**
     * The timeline is paused even when there is no player, so podcast-free stories also pause on
     * onPause.
     */
    private void pausePlayback() {
        Log.d("StoryFragment", "----------> play PAUSE");
        if (mediaPlayer != null) {
            animator.start();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            playButton.setImageResource(R.drawable.ic_play_button);
            isPlaying = false;
        }
        progressIndicator.pause();
    }

    /**
     * Clearing segmentStarted makes the next startPlayback call progressIndicator.start instead of
     * resume.
     */
    private void stopPlayback() {
        Log.d("StoryFragment", "----------> play STOP");
        if (mediaPlayer != null) {
            animator.start();
            mediaPlayer.stop();
            playButton.setImageResource(R.drawable.ic_play_button);
            isPlaying = false;
            progressIndicator.pause();
            segmentStarted = false;
        }
    }

    /**
     * On API 19 and above the animator is paused, so a later start runs it again; older versions
     * cancel it. Either way the button is put back at its resting offset.
     */
    private void stopAnimation() {
        Log.d("StoryFragment", "------------> stopAnim()");
        if (Build.VERSION.SDK_INT >= 19) {
            animator.pause();
        } else {
            animator.cancel();
        }
        playButton.setTranslationY(0f);
    }
}
