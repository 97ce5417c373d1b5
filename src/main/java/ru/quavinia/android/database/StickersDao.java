/*
 * Contract for sticker set storage: observe all sets, insert a list, and clear the table.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.StickerSet;

public interface StickersDao {

    LiveData<List<StickerSet>> getAll();

    void insertAll(List<StickerSet> categories);

    void clearAll();

}
