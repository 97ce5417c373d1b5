package ru.quavinia.android.ui.login_phased.models;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.api.MyLoveService;

/**
 * Класс, который имеет доступ к сервисной логике (Mylove Service) и зависим от класса
 * RegVariantViewModel. Чтобы не было проблемы с отсутствием пустого конструктора, используем
 * класс фабрики для решения данной проблемы.
 */
public class RegVariantFactory implements ViewModelProvider.Factory {
    MyLoveService service;

    /**
     * The same service instance is handed to every view model this factory creates.
     */
    public RegVariantFactory(MyLoveService service) {
        this.service = service;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom lets a request for RegVariantViewModel or any of its supertypes get a
        // new RegVariantViewModel; any other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(RegVariantViewModel.class)) {
            return (T) new RegVariantViewModel(service);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
