/*
 * Contract for gallery photo entries: observe them as LiveData, insert one or many, and delete one
 * by item id or delete all.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.GlobalGallery;

public interface GlobalGalleryDao {

    LiveData<List<GlobalGallery.PhotoGallery>> getPhotos();

    void insertAll(List<GlobalGallery.PhotoGallery> photoGalleries);

    void insert(GlobalGallery.PhotoGallery photoGallery);

    void deleteById(Long itemId);

    void deleteAll();
}
