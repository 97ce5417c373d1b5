/*
 * Drives the story repository and StoryViewModel against the server that Screens signs into, then
 * reads the server's own records. Each test seeds stories on the server and pushes them through
 * the app's LiveData until a final status arrives. It then reads likes and view counts back from
 * the server to confirm what the app sent.
 */
package ru.quavinia.android.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;
import server.MyLoveServer;

/**
 * Stories as the menu lists them and the story screen likes and counts them, through their view
 * models.
 */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    /**
     * Set by signIn before each test; the tests seed stories through it and read likes and views
     * back from it.
     */
    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("anna", "secret", "Anna");
        Screens.login("anna", "secret");
    }

    /**
     * Attaches a do-nothing observer so the LiveData is active and its work runs, then waits for a
     * value that is no longer LOADING. The result may be SUCCESS or an error, so callers check its
     * status.
     */
    private static <T> Resource<T> loaded(LiveData<Resource<T>> live) {
        live.observeForever(value -> { });
        Screens.until(() -> live.getValue() != null && live.getValue().status != Resource.Status.LOADING);
        return live.getValue();
    }

    @Test
    public void theMenuListsTheStoriesAndOneIsLikedAndCounted() throws Exception {
        long spring = server.addStory("Весна", "Первая страница", "Вторая страница");
        server.addStory("Лето", "Страница");

        // the menu's refresh of its story strip
        Resource<List<Story>> stories = loaded(Injection.provideStoryRepository().refreshStories());
        assertEquals(Resource.Status.SUCCESS, stories.status);
        // (the stand-in lives through the tests: its stories of other tests stay)
        Story shown = stories.data.stream().filter(s -> s.getStoryId() == spring).findFirst().get();
        assertEquals("Весна", shown.getTitle());
        // Two page texts were passed to addStory for this story, so two pages are expected.
        assertEquals(2, shown.getPages().size());
        assertTrue(stories.data.stream().anyMatch(s -> "Лето".equals(s.getTitle())));

        StoryViewModel story = Injection.provideStoryViewModelFactory().create(StoryViewModel.class);
        // Setting the story id is what sends the like here: the wait below only ends once the
        // resource reports SUCCESS with getLikedByMy true, and the server then holds the like.
        story.setStoryId(spring);
        story.getStoryResource().observeForever(value -> { });
        Screens.until(() -> {
                Resource<Story> liked = story.getStoryResource().getValue();
            return liked != null && liked.status == Resource.Status.SUCCESS && liked.data.getLikedByMy();
        });
        assertTrue(server.likesStory("anna", spring));

        // a second like takes it back
        story.setStoryId(spring);
        // The wait is on the server's record, not on the view model's resource.
        Screens.until(() -> !server.likesStory("anna", spring));

        // The slide start is three seconds back, so the hit carries a start time, for page index 0
        // with direction next and reason manual; the server's view count for the story goes from 0
        // to 1.
        story.recordHit(spring, 0, System.currentTimeMillis() - 3000, Hit.Direction.next, Hit.Why.manual);
        assertEquals(Resource.Status.SUCCESS, loaded(story.getHitResult()).status);
        assertEquals(1, server.storyViews(spring));
    }

    @Test
    public void aSlideWithoutItsStartTimeIsNotCounted() throws Exception {
        long spring = server.addStory("Весна", "Первая страница");

        StoryViewModel story = Injection.provideStoryViewModelFactory().create(StoryViewModel.class);
        story.getHitResult().observeForever(value -> { });
        // A null start time: the view model sends nothing, so after settle the hit result still
        // has no value and the server counts no views.
        story.recordHit(spring, 0, null, Hit.Direction.next, Hit.Why.manual);
        Screens.settle();
        assertNull(story.getHitResult().getValue());
        assertEquals(0, server.storyViews(spring));
    }
}
