/*
 * Keeps the global photo gallery in the local database. getGalleries shows cached rows through
 * NetworkBoundResource and refetches on every call, replacing the whole table with the server's
 * photos. The other methods change single rows on the disk-IO executor, as updates arrive or items
 * are removed, and return without waiting.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Resource;

public class GalleryRepository {
    private static GalleryRepository instance;

    private MyLoveService service;
    private final AppExecutors executors;
    private final MyLoveDatabase database;

    public GalleryRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    /**
     * The constructor is public, so instances other than this lazily created one can exist.
     * Arguments given after the first call here are ignored.
     */
    public static GalleryRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new GalleryRepository(service, database, executors);
        }

        return instance;
    }

    /**
     * The delete is queued on the disk executor; the method returns before it runs.
     */
    public void removeGallery(Long galleryId) {
        executors.getDiskIO().execute(() -> {
            database.galleryDao().deleteById(galleryId);
        });
    }

    public LiveData<Resource<List<GlobalGallery.PhotoGallery>>> getGalleries() {
        return new NetworkBoundResource<List<GlobalGallery.PhotoGallery>, GlobalGallery>(executors) {
            @Override
            protected LiveData<CommandResponse<GlobalGallery>> createCall() {
                // All three request arguments are null.
                return service.getGlobalGallery(null, null,null);
            }

            @Override
            protected LiveData<List<GlobalGallery.PhotoGallery>> loadFromDb() {
                return database.galleryDao().getPhotos();
            }

            @Override
            protected void saveCallResult(GlobalGallery item) {
                // Deleting all rows and inserting the new set in one transaction replaces the
                // table atomically, so photos missing from the response are dropped.
                database.runInTransaction(() -> {
                    database.galleryDao().deleteAll();
                    database.galleryDao().insertAll(item.getPhotos());
                });
            }

            @Override
            protected boolean shouldFetch(List<GlobalGallery.PhotoGallery> data) {
                // Always true, so each call to getGalleries starts a network request after
                // emitting cached rows.
                return true;
            }
        }.getResult();
    }

    /** Stores one photo that arrived over comet (replacing a row with its id). */
    public void savePhoto(GlobalGallery.PhotoGallery photoGallery) {
        executors.getDiskIO().execute(() -> database.galleryDao().insert(photoGallery));
    }

    public void removePhoto(GlobalGallery.PhotoGallery photoGallery) {
        // Removes the row matching the photo's item id on the disk executor.
        executors.getDiskIO().execute(() -> database.galleryDao().deleteById(photoGallery.getItemId()));
    }
}
