/*
 * Builds PhotoConfirmationViewModel with the given repository for ViewModelProvider, which cannot
 * pass constructor arguments itself.
 */
package ru.quavinia.android.ui.feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.quavinia.android.repository.FeedbackRepository

class PhotoConfirmationViewModelFactory(
    private val feedbackRepository: FeedbackRepository
): ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Accepts the class itself or a supertype such as ViewModel; any other requested class
        // throws.
        if (modelClass.isAssignableFrom(PhotoConfirmationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PhotoConfirmationViewModel(feedbackRepository)  as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
