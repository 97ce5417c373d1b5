/*
 * Handles feedback data for one shared instance. Feedback categories are cached in the local
 * database through NetworkBoundResource: the cached row is loaded, refetched when isExpired says
 * so, stamped with an expiry and written back in a transaction. The photo verify list is passed
 * straight from the service as a Single. Photo uploads are built here as multipart requests, with
 * the part's media type derived from the file extension.
 */
package ru.quavinia.android.repository;

import android.webkit.MimeTypeMap;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import java.io.File;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.ResponseFeedback;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.FeedbackCategory;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.quavinia.android.vo.Resource;

public class FeedbackRepository {
    private static FeedbackRepository instance;

    private MyLoveService service;
    private MyLoveDatabase database;
    private AppExecutors executors;

    private FeedbackRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    /**
     * Lazily creates the single instance; arguments passed after the first call are ignored.
     */
    public static FeedbackRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new FeedbackRepository(service, database, executors);
        }
        return instance;
    }

    private static String getMimeType(File file) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType == null ? "image/*" : mimeType;
    }

    /**
     * Returns LiveData that emits the cached category for categoryId and refreshes it from the
     * network when the cache is judged expired.
     */
    public LiveData<Resource<FeedbackCategory>> getFeedbackCategory(Long categoryId) {
        return new NetworkBoundResource<FeedbackCategory, ResponseFeedback>(executors) {
            @Override
            protected boolean shouldFetch(FeedbackCategory data) {
                return isExpired(data);
            }

            @Override
            protected LiveData<CommandResponse<ResponseFeedback>> createCall() {
                // The request always asks for the single "gesture_verification" list; categoryId
                // only selects which cached row is observed.
                return service.getFeedback(Collections.singletonList("gesture_verification"));
            }

            @Override
            protected LiveData<FeedbackCategory> loadFromDb() {
                return database.feedbackCategoryDao().getById(categoryId);
            }

            @Override
            protected ResponseFeedback processResponse(CommandResponse<ResponseFeedback> response) {
                ResponseFeedback responseFeedback = response.getData();
                if (responseFeedback == null) return null;
                // Before saving, the categories are given an expiry built from the response's
                // expire value and 60 via setExpiration. Empty response data returns null here.
                setExpiration(responseFeedback.getCategories(), response.getExpire(), 60);
                return responseFeedback;
            }

            @Override
            protected void saveCallResult(ResponseFeedback item) {
                // Clearing and reinserting inside one transaction keeps other readers from seeing
                // the table between the delete and the insert.
                database.runInTransaction(() -> {
                    database.feedbackCategoryDao().clear();
                    database.feedbackCategoryDao().insertAll(item.getCategories());
                });
            }
        }.getResult();
    }

    public Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList() {
        return service.getPhotoVerifyList();
    }

    /**
     * The upload is built but not started. The service call is handed the multipart part and the
     * unique id.
     */
    public Single<EmptyResponse> uploadFeedbackPhoto(String path, String uniqueId) {
        File file = new File(path);
        String mimeType = getMimeType(file);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse(mimeType), file);
        String fileName = "file_name";
        // The form field is named "file_name", the file's own name is used as the part's filename,
        // and the same "file_name" string is also passed to sendFeedback as a separate argument.
        MultipartBody.Part body = MultipartBody.Part.createFormData(fileName, file.getName(), requestFile);

        return service.sendFeedback(body, uniqueId, fileName);
    }
}
