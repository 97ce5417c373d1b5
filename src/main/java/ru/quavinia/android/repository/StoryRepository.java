/*
 * Serves the story list, single stories, likes and listening hits by combining the network service
 * with the local story table. Each network-backed method builds an anonymous NetworkBoundResource
 * and returns its getResult() LiveData. The overrides say what to read from the database, whether
 * to call the server, which call to make and how to store the reply. Story data reaches the UI
 * through DAO queries, and server replies are written to the story DAO. One shared instance is
 * kept in a static field.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Stories;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.ui.story.Hit;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.vo.ILike;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;

public class StoryRepository {

	/**
	 * toString() on a Class yields "class " followed by the full class name, so log lines are
	 * tagged with that string.
	 */
	private final static String TAG = StoryRepository.class.toString();

	private final MyLoveService service;

	private MyLoveDatabase database;

	private final AppExecutors executors;

	/**
	 * Set by the first getInstance call; the arguments of any later call are ignored and the first
	 * instance is returned.
	 */
	private static StoryRepository instance = null;

	public StoryRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
		this.service = service;
		this.database = database;
		this.executors = executors;
	}

	public static StoryRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
		if (instance == null) {
			instance = new StoryRepository(service, database, executors);
		}
		return instance;
	}

	/**
	 * With cacheOnly true the server is never asked and only stored stories are emitted. Otherwise
	 * a fetch happens only when hasExpired reports the cached list as stale.
	 */
	public LiveData<Resource<List<Story>>> getStories(boolean cacheOnly) {
		return new NetworkBoundResource<List<Story>, Stories>(executors) {

			@Override
			protected void saveCallResult(Stories item) {
				// The delete and the insert run in one transaction, so the old list is replaced as
				// a unit and a failure part-way leaves the previous rows in place.
				database.runInTransaction(() -> {
					database.getStoryDao().deleteAll();
					database.getStoryDao().insert(item.getStories());
					for (Story story : item.getStories()) {
						Log.d(TAG, "----> story: title = " + story.getTitle() + " | podcastUrl = " + story.getPodcast());
					}
				});
			}

			@Override
			protected boolean shouldFetch(@Nullable List<Story> data) {
				if (cacheOnly) {
					return false;
				}
				return hasExpired(data);
			}

			@Override
			protected LiveData<List<Story>> loadFromDb() {
				return database.getStoryDao().getActiveStories();
			}

			@Override
			protected LiveData<CommandResponse<Stories>> createCall() {
				return service.getStories("podcast");
			}

			@Override
			protected Stories processResponse(CommandResponse<Stories> response) {
				// A reply without data yields null instead of a Stories object, and no expiration
				// is set on anything.
				Stories body = response.getData();
				if (body == null)
					return null;

				// Stamps the fetched stories with the expiry taken from the reply before the body
				// is handed on for saving.
				setExpiration(body.getStories(), response.getExpire(), 60);
				return body;
			}
		}.getResult();
	}

    /**
     * Reads one story straight from the database with no network call. Changes written by
     * submitHit or toggleLike land in the same table.
     */
    public LiveData<Story> getStory(Long id) {
        return database.getStoryDao().getStory(id);
    }

	/**
	 * The hit is always sent and no cached value is read. A successful reply only marks the story
	 * as read locally. The start and end values are taken through getValue() at the moment the
	 * call is created.
	 */
	public LiveData<Resource<Object>> submitHit(Hit hit) {
		return new NetworkBoundResource<Object, Object>(executors) {
			@Override
			protected LiveData<Object> loadFromDb() {
				return AbsentLiveData.create();
			}

			@Override
			protected boolean shouldFetch(Object data) {
				return true;
			}

			@Override
			protected LiveData<CommandResponse<Object>> createCall() {
				return service.hitStory(hit.getStoryId(), hit.getSessionId(), hit.getTime(), hit.getStart().getValue(), hit.getEnd().getValue());
			}

			@Override
			protected void saveCallResult(Object item) {
				database.getStoryDao().setReaded(hit.getStoryId(), true);
			}
		}.getResult();
	}

	/**
	 * The server decides the new like state: the reply's isLiked() value is written to the row.
	 * The emitted Resource carries the story as loaded from the database.
	 */
	public LiveData<Resource<Story>> toggleLike(long id) {
		return new NetworkBoundResource<Story, ILike>(executors) {

			@Override
			protected void saveCallResult(ILike item) {
				database.getStoryDao().setLiked(id, item.isLiked());
			}

			@Override
			protected boolean shouldFetch(Story data) {
				return true;
			}

			@Override
			protected LiveData<Story> loadFromDb() {
				return database.getStoryDao().getStory(id);
			}

			@Override
			protected LiveData<CommandResponse<ILike>> createCall() {
				return service.likeStory(id);
			}
		}.getResult();
	}

	/**
	 * Same flow as getStories with cacheOnly false, except that the server is called every time
	 * regardless of expiry.
	 */
	public LiveData<Resource<List<Story>>> refreshStories() {
		return new NetworkBoundResource<List<Story>, Stories>(executors) {

			@Override
			protected void saveCallResult(Stories item) {
				database.runInTransaction(() -> {
					database.getStoryDao().deleteAll();
					database.getStoryDao().insert(item.getStories());
					for (Story story : item.getStories()) {
						Log.d(TAG, "----> story: title = " + story.getTitle() + " | podcastUrl = " + story.getPodcast());
					}
				});
			}

			@Override
			protected boolean shouldFetch(@Nullable List<Story> data) {
				return true;
			}

			@Override
			protected LiveData<List<Story>> loadFromDb() {
				return database.getStoryDao().getActiveStories();
			}

			@Override
			protected LiveData<CommandResponse<Stories>> createCall() {
				return service.getStories("podcast");
			}

			@Override
			protected Stories processResponse(CommandResponse<Stories> response) {
				Stories body = response.getData();
				if (body == null)
					return null;

				setExpiration(body.getStories(), response.getExpire(), 60);
				return body;
			}
		}.getResult();
	}
}
