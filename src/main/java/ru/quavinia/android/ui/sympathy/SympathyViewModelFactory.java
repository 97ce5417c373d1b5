/*
 * Supplies SympathyViewModel instances to ViewModelProvider, handing each one the two repositories
 * given to the constructor. create ignores modelClass and builds a SympathyViewModel whatever
 * class is requested, with an unchecked cast to T.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class SympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository sympathyRepository;
    private UserInfoRepository userInfoRepository;

    public SympathyViewModelFactory(SympathyRepository repository, UserInfoRepository userInfoRepository) {
        this.sympathyRepository = repository;
        this.userInfoRepository = userInfoRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // A new instance is built per call; ViewModelProvider keeps it per owner, so later get
        // calls on the same owner reuse the first one.
        return (T) new SympathyViewModel(sympathyRepository,userInfoRepository);
    }

}
