/*
 * Exposes gallery loads from the repository as LiveData that reloads on demand. refresh sets a
 * trigger value, and switchMap moves result onto a fresh repository.getGalleries() stream each
 * time.
 */
package ru.quavinia.android.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Resource;

public class GalleryViewModel extends ViewModel {
    private LiveData<Resource<List<GlobalGallery.PhotoGallery>>> result;
    private MutableLiveData<Object> trigger = new MutableLiveData<>();
    public GalleryViewModel(GalleryRepository repository) {
        // Each trigger value reloads the galleries from the repository
        this.result = Transformations.switchMap(trigger, params -> {
            return repository.getGalleries(
                    );
        });
    }

    public LiveData<Resource<List<GlobalGallery.PhotoGallery>>> getResult() {
        return result;
    }
    public void refresh() {
        // setValue must be called on the main thread. The 0 is ignored by the switchMap function,
        // and result emits nothing before the first call.
        trigger.setValue(0);
    }
}
