/*
 * Builds MessagesChatViewModel for ViewModelProvider, handing the two repositories from its
 * constructor to every instance it creates.
 */
package ru.quavinia.android.ui.chat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UtilRepository;

public class MessagesChatViewModelFactory implements ViewModelProvider.Factory {

    private MessagesRepository messagesRepository;
    private UtilRepository utilRepository;

    public MessagesChatViewModelFactory(MessagesRepository messagesRepository, UtilRepository utilRepository) {
        this.messagesRepository = messagesRepository;
        this.utilRepository = utilRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Only a class that MessagesChatViewModel can be assigned to is accepted, which makes the
        // unchecked cast hold. Any other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(MessagesChatViewModel.class)) {
            return (T) new MessagesChatViewModel(messagesRepository, utilRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
