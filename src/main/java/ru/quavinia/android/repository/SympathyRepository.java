/*
 * Provides sympathy actions (sending, answering, accepting, rejecting, skipping and paying) plus
 * page-by-page loading of candidate users and paged lists of mutual, received and sent sympathies.
 * Single network actions are built as anonymous NetworkBoundResource or NetworkResource
 * subclasses, and their getResult() LiveData is returned. After a successful reply, most actions
 * write the target login with a numeric status and the current date through the sympathy DAO. The
 * three paged lists use Paging data source factories and return a Listing that pairs the paged
 * LiveData with a refresh callback. Candidate users are cached with their photos, and page state
 * lives in fields of the anonymous resource.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.database.SympathyDao;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.MutualSympathyDataSource;
import ru.quavinia.android.repository.paging.MutualSympathyDataSourceFactory;
import ru.quavinia.android.repository.paging.ReceiveSympathyDataSource;
import ru.quavinia.android.repository.paging.ReceiveSympathyDataSourceFactory;
import ru.quavinia.android.repository.paging.SentSympathyDataSource;
import ru.quavinia.android.repository.paging.SentSympathyDataSourceFactory;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SimpleResult;
import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySend;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.quavinia.android.vo.SympathyUsers;

public class SympathyRepository {
	/**
	 * Set by the first getInstance call; arguments passed to later calls are ignored.
	 */
	private static SympathyRepository instance;
	private MyLoveService service;
	private MyLoveDatabase database;
	private AppExecutors executors;

	public SympathyRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
		this.service = service;
		this.database = database;
		this.executors = executors;
	}

	public static SympathyRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
		if (instance == null) {
			instance = new SympathyRepository(service, database, executors);
		}
		return instance;
	}

	/**
	 * The reply itself is the result: loadFromDb hands back an in-memory MutableLiveData rather
	 * than a query. saveCallResult records the login locally and then publishes the reply through
	 * that LiveData.
	 */
	public LiveData<Resource<SympathySend>> sendSympathyRequest(long id, String login) {
		return new NetworkBoundResource<SympathySend, SympathySend>(executors) {

			private MutableLiveData<SympathySend> liveData;

			@Override
			protected LiveData<SympathySend> loadFromDb() {
				return getLiveData();
			}

			// Created lazily with a null value, so the first emission is empty until the reply is
			// posted. The same instance is returned on every call, so the later post reaches
			// whoever observes the loadFromDb result.
			MutableLiveData<SympathySend> getLiveData() {
				if (liveData == null) {
					liveData = new MutableLiveData<>();
					liveData.setValue(null);
				}
				return liveData;
			}

			@Override
			protected void saveCallResult(SympathySend item) {
				database.getSympathyDao().insertUser(login, 1, new Date());
				// saveCallResult runs on the disk executor: the value is posted to the main thread
				getLiveData().postValue(item);
			}

			@Override
			protected boolean shouldFetch(SympathySend data) {
				return true;
			}

			@Override
			protected LiveData<CommandResponse<SympathySend>> createCall() {
				return service.paySympathyInvoice(id, 2);
			}
		}.getResult();
	}

	/**
	 * After the server accepts the answer, the login is stored with status 0 when liked and 1
	 * otherwise; no cached value is read.
	 */
	public LiveData<Resource<Object>> updateSympathy(String userLogin, boolean like) {
		return new NetworkBoundResource<Object, Object>(executors) {
			@Override
			protected void saveCallResult(Object item) {
				database.getSympathyDao().insertUser(userLogin, like ? 0 : 1, new Date());
			}

			@Override
			protected boolean shouldFetch(Object data) {
				return true;
			}


			@Override
			protected LiveData<Object> loadFromDb() {
				return AbsentLiveData.create();
			}

			@Override
			protected LiveData<CommandResponse<Object>> createCall() {
				return service.acceptSympathy(userLogin, like);
			}
		}.getResult();
	}

	/**
	 * Pages are requested 20 items at a time through a factory that is given the main-thread
	 * executor.
	 */
	public Listing<SympathyMutual> getMutualSympathies() {

		MutualSympathyDataSourceFactory factory = new MutualSympathyDataSourceFactory(
			service,
			executors.getMainThread()
		);
		LivePagedListBuilder<String, SympathyMutual> builder =
			new LivePagedListBuilder<>(factory, 20);

		return new Listing<>(
			builder.build(),
			() -> {
				MutualSympathyDataSource source = factory.getSourceLiveData().getValue();
				if (source != null)
					source.invalidate();
			}
		);
	}

	/**
	 * Pure network read with no local caching.
	 */
	public LiveData<Resource<SympathySettings>> getSettings() {
		return new NetworkResource<SympathySettings>() {
			@Override
			protected LiveData<CommandResponse<SympathySettings>> createCall() {
				return service.getSympathySettings();
			}
		}.getResult();
	}

	public LiveData<Resource<Invoice>> getInvoice(String entity) {
		return new NetworkResource<Invoice>() {
			@Override
			protected LiveData<CommandResponse<Invoice>> createCall() {
				return service.getSympathyPayInfo(entity);
			}
		}.getResult();
	}

	public LiveData<SympathyUserAndPhotos> getCachedSympathyUser(String targetUserLogin) {
		return database.getSympathyDao().getUserAndPhotos(targetUserLogin);
	}

	/**
	 * A null cursor requests the first page and clears all cached users before storing it; any
	 * other cursor adds to the cache.
	 */
	public LiveData<Resource<Paging<SympathyUserAndPhotos>>> loadSympathyUsers(String cursor) {
		return new NetworkBoundResource<Paging<SympathyUserAndPhotos>, SympathyUsers>(executors) {

			// Page state is filled from the last reply inside saveCallResult and read by the
			// mapping in loadFromDb. As a result, each emitted Paging carries the latest next
			// cursor and a has-more flag of !lastPage.
			private boolean lastPage = false;
			private String psNext = null;

			@Override
			protected void saveCallResult(SympathyUsers users) {
				database.runInTransaction(() -> {
					this.lastPage = users.getLastPage();
					this.psNext = users.getPsNext();
					SympathyDao sympathyDao = database.getSympathyDao();
					if (cursor == null)
						sympathyDao.clearAll();

					// Every user in the page is stamped with the current date before insertion.
					for (SympathyUser u : users.getUsers()) {
						u.setDate(new Date());
					}
					sympathyDao.insertUsers(users.getUsers());

					for (SympathyUser u : users.getUsers()) {
						List<SympathyPhoto> photos = u.getPhotos();
						if (photos != null) {
							// Each photo's local path is set to its owner's login before
							// insertion, which ties the photo rows to that user.
							for (SympathyPhoto p : photos) {
								p.setLocalPath(u.getLogin());
							}
							sympathyDao.insertPhotos(photos);
						} else {
							// A user without a photo list is still stored; the missing list is
							// only reported through ServerLogger.
							ServerLogger.logToServer(5, "SympathyRepository", String.format(
								"sympathy Response: users[\"%s\"].photos == null",
								u.getLogin()));
						}
					}
				});
			}

			@Override
			protected boolean shouldFetch(Paging<SympathyUserAndPhotos> data) {
				return true;
			}

			@Override
			protected LiveData<CommandResponse<SympathyUsers>> createCall() {
				return service.getSympathyUsers(cursor);
			}

			@Override
			protected LiveData<Paging<SympathyUserAndPhotos>> loadFromDb() {
				// Emits all cached users, not only the current page. For example, after loading
				// with cursor null and then "a", the list holds the users of both pages, paired
				// with the cursor from the second reply.
				LiveData<List<SympathyUserAndPhotos>> userAndPhotosLiveData =
					database.getSympathyDao().getAllUsersAndPhotos();
				return Transformations.map(userAndPhotosLiveData, input -> new Paging<>(input, psNext, !lastPage));
			}
		}.getResult();
	}

	/**
	 * Same flow as sendSympathyRequest, but it stores status 0 when requestSympathy is true and 1
	 * otherwise. vipFlag is passed through to the service unchanged and may be null.
	 */
	public LiveData<Resource<SympathySend>> createSympathy(String login, boolean requestSympathy, Boolean vipFlag) {
		return new NetworkBoundResource<SympathySend, SympathySend>(executors) {

			private MutableLiveData<SympathySend> liveData;

			@Override
			protected LiveData<SympathySend> loadFromDb() {
				return getLiveData();
			}

			MutableLiveData<SympathySend> getLiveData() {
				if (liveData == null) {
					liveData = new MutableLiveData<>();
					liveData.setValue(null);
				}
				return liveData;
			}

			@Override
			protected void saveCallResult(SympathySend item) {
				database.getSympathyDao().insertUser(login, requestSympathy ? 0 : 1, new Date());
				// saveCallResult runs on the disk executor: the value is posted to the main thread
				getLiveData().postValue(item);
			}

			@Override
			protected boolean shouldFetch(SympathySend data) {
				return true;
			}

			@Override
			protected LiveData<CommandResponse<SympathySend>> createCall() {
				return service.sendSympathy(login, requestSympathy, vipFlag, 2);
			}
		}.getResult();
	}

	/**
	 * Sends the payment data for a sympathy invoice and reads no cached value. On success the
	 * login is stored with status 1.
	 */
	public LiveData<Resource<Object>> respondToSympathy(String login, long timestamp, String invisibleValue, String answer) {
		return new NetworkBoundResource<Object, SimpleResult>(executors) {
			@Override
			protected LiveData<Object> loadFromDb() {
				return AbsentLiveData.create();
			}

			@Override
			protected boolean shouldFetch(Object data) {
				return true;
			}

			@Override
			protected void saveCallResult(SimpleResult item) {
				database.getSympathyDao().insertUser(login, 1, new Date());
			}

			@Override
			protected LiveData<CommandResponse<SimpleResult>> createCall() {
				return service.payAndroidSympathyInvoice(timestamp, invisibleValue, answer);
			}
		}.getResult();
	}

	/**
	 * Built the same way as getMutualSympathies, with 20 items per page and an invalidating
	 * refresh callback.
	 */
	public Listing<SympathyReceive> getReceivedSympathies() {
		ReceiveSympathyDataSourceFactory factory = new ReceiveSympathyDataSourceFactory(
			service,
			executors.getMainThread()
		);
		LivePagedListBuilder<String, SympathyReceive> builder =
			new LivePagedListBuilder<>(factory, 20);

		return new Listing<>(
			builder.build(),
			() -> {
				ReceiveSympathyDataSource source = factory.getSourceLiveData().getValue();
				if (source != null)
					source.invalidate();
			}
		);
	}

	/**
	 * Built the same way as getMutualSympathies, with 20 items per page and an invalidating
	 * refresh callback.
	 */
	public Listing<SympathySent> getSentSympathies() {
		SentSympathyDataSourceFactory factory = new SentSympathyDataSourceFactory(
			service,
			executors.getMainThread()
		);
		LivePagedListBuilder<String, SympathySent> builder =
			new LivePagedListBuilder<>(factory, 20);

		return new Listing<>(
			builder.build(),
			() -> {
				SentSympathyDataSource source = factory.getSourceLiveData().getValue();
				if (source != null)
					source.invalidate();
			}
		);
	}

	/**
	 * Bypasses the resource classes: the service LiveData is mapped directly, so no loading state
	 * is emitted. The result carries either success with null data or the server's error message.
	 */
	public LiveData<Resource<Object>> updateSettings(SympathySettings settings) {
		LiveData<CommandResponse<SympathySettings>> stringLiveData = service.setSympathySettings(settings.getAgeFrom(), settings.getAgeTo(),
			settings.getPlaceCountry(), settings.getPlaceRegion(), settings.getPlaceCity(), settings.getPlaceMetro(),
			settings.getStarget(), settings.getTarget());
		return Transformations.map(stringLiveData, response -> {
			if (response.getError() != null)
				return Resource.errorWithMessage(response.getError().getMessage(), null, 0);
			else
				return Resource.success(null);
		});
	}

	/**
	 * On success the login is stored with status 0 when sympathy1 is true and 2 otherwise.
	 */
	public LiveData<Resource<Object>> setSympathyFlag(String userLogin, boolean sympathy1) {
		return new NetworkBoundResource<Object, Object>(executors) {
			@Override
			protected void saveCallResult(Object item) {
				database.getSympathyDao().insertUser(userLogin, sympathy1 ? 0 : 2, new Date());
			}

			@Override
			protected boolean shouldFetch(Object data) {
				return true;
			}


			@Override
			protected LiveData<Object> loadFromDb() {
				return AbsentLiveData.create();
			}

			@Override
			protected LiveData<CommandResponse<Object>> createCall() {
				return service.rejectSympathy(userLogin, sympathy1, true);
			}
		}.getResult();
	}

	/**
	 * Calls skipSympathy instead of rejectSympathy, but writes the same statuses as
	 * setSympathyFlag.
	 */
	public LiveData<Resource<Object>> updateSympathyVisibility(String userLogin, boolean sympathy1) {
		return new NetworkBoundResource<Object, Object>(executors) {
			@Override
			protected void saveCallResult(Object item) {
				database.getSympathyDao().insertUser(userLogin, sympathy1 ? 0 : 2, new Date());
			}

			@Override
			protected boolean shouldFetch(Object data) {
				return true;
			}


			@Override
			protected LiveData<Object> loadFromDb() {
				return AbsentLiveData.create();
			}

			@Override
			protected LiveData<CommandResponse<Object>> createCall() {
				return service.skipSympathy(userLogin, sympathy1, true);
			}
		}.getResult();
	}
}
