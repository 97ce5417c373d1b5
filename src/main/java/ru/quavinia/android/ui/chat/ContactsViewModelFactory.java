/*
 * Gives ViewModelProvider a ContactsViewModel built with the supplied MessagesRepository, because
 * that constructor takes an argument.
 */
package ru.quavinia.android.ui.chat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.MessagesRepository;

public class ContactsViewModelFactory implements ViewModelProvider.Factory {
    private MessagesRepository messagesRepository;

    public ContactsViewModelFactory(MessagesRepository messagesRepository) {
        this.messagesRepository = messagesRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // A class that ContactsViewModel is assignable to is accepted; every other class throws.
        if (modelClass.isAssignableFrom(ContactsViewModel.class)) {
            return (T) new ContactsViewModel(messagesRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
