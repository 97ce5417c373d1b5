/*
 * Exposes a feedback category looked up by id; category stays empty until setCategoryId is first
 * called.
 */
package ru.quavinia.android.ui.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ru.quavinia.android.repository.FeedbackRepository
import ru.quavinia.android.vo.FeedbackCategory
import ru.quavinia.android.vo.Resource

class PhotoConfirmationViewModel(
    private val feedbackRepository: FeedbackRepository
): ViewModel() {

    private val categoryId = MutableLiveData<Long>()

    /**
     * Each new id replaces the previous repository LiveData, so only the latest id's result
     * reaches observers.
     */
    val category: LiveData<Resource<FeedbackCategory>> = Transformations.switchMap(categoryId) {
        feedbackRepository.getFeedbackCategory(it)
    }

    fun setCategoryId(categoryId: Long) {
        this.categoryId.value = categoryId
    }
}
