/*
 * Stores feedback categories in bulk, reads one by id as LiveData, and clears all.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.FeedbackCategory;

public interface FeedbackDao {
    void insertAll(List<FeedbackCategory> categories);

    LiveData<FeedbackCategory> getById(Long categoryId);

    void clear();
}
