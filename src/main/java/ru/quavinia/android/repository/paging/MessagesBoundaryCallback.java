/*
 * Connects a paged list of one chat's messages, read from the database, to the network. When the
 * list is empty or reaches its first or last item, the paging library calls this boundary
 * callback. It fetches messages older or newer than that edge item, writes them to the database on
 * the disk executor and reports progress through the request helper. The noMoreBefore and
 * noMoreAfter flags are shared by boundary requests and refresh, and they stop further fetches in
 * a direction once history there is exhausted. Responses also update the chat's extra data and
 * menu chats LiveData. refresh reloads the chat outside the request helper and has its own status
 * LiveData.
 */
package ru.quavinia.android.repository.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagingRequestHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Messages;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.PagingRequestHelperExt;
import ru.quavinia.android.vo.MenuChatData;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.MessagesExtraData;
import ru.quavinia.android.vo.ServerTime;

public class MessagesBoundaryCallback extends PagedList.BoundaryCallback<Message> {

    private final String chatId;
    private final MyLoveService service;
    private final MyLoveDatabase database;

    /**
     * Runs at most one request per request type (initial, before, after) at a time through
     * runIfNotRunning. It records success or failure for each and is built on the network
     * executor.
     */
    private final PagingRequestHelperExt requestHelper;
    /**
     * Status of boundary requests, taken from the request helper; refresh reports through its own
     * LiveData instead.
     */
    private final LiveData<NetworkState> networkState;

    private final AppExecutors executors;

    /**
     * Filter, incompatible reason and many-unread values from the latest response that carried
     * data; replaced only when one of them changes.
     */
    private MutableLiveData<MessagesExtraData> extraData = new MutableLiveData<>();

    /**
     * Menu chat list from the latest response that had one; a response without a menu keeps the
     * previous value.
     */
    private MutableLiveData<List<MenuChatData>> menuChats = new MutableLiveData<>();

    /**
     * While true, front-edge loads are skipped; set from the server's end-of-history flag and also
     * held true during refresh.
     */
    private boolean noMoreBefore = false;

    /**
     * While true, end-edge loads are skipped; set from the end-of-history flag or an empty initial
     * page, and held true during refresh.
     */
    private boolean noMoreAfter = false;

    public MessagesBoundaryCallback(String chatId, MyLoveService service, MyLoveDatabase database,
                                    AppExecutors executors) {
        this.chatId = chatId;
        this.service = service;
        this.database = database;
        this.executors = executors;
        this.requestHelper = new PagingRequestHelperExt(executors.getNetworkIO());
        this.networkState = requestHelper.getNetworkState();
    }

    /**
     * Returns an empty list when the payload or its message map is null. Otherwise it copies the
     * map's values into a new list in the map's iteration order and stamps each message with the
     * chat id before they are stored.
     */
    private static List<Message> extractMessages(@Nullable final Messages messages, final String chatId) {
        if (messages == null || messages.getMessages() == null) {
            return Collections.emptyList();
        }
        final List<Message> messageList = new ArrayList<>(messages.getMessages().values());
        for (Message message : messageList) {
            message.setExtraInfo(chatId);
        }
        return messageList;
    }

    private void requestMessages(final String chatId, @Nullable final Message before,
                                 @Nullable final Message after, PagingRequestHelper.Request.Callback callback) {
        // The before bound is the front item's sent date moved 1 ms later: a message sent at
        // 10:15:30.250 gives 10:15:30.251. The after bound below is the end item's sent date
        // unchanged, and a missing edge sends a null bound.
        final ServerTime beforeTime;
        if (before != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(before.getSentDate());
            calendar.add(Calendar.MILLISECOND, 1);
            beforeTime = new ServerTime(calendar.getTime());
        } else {
            beforeTime = null;
        }
        final ServerTime afterTime = after == null ? null : new ServerTime(after.getSentDate());
        // Bounds go in the order after, then before; an initial load passes both as null.
        service.getChatMessages(chatId, afterTime, beforeTime, null).enqueue(new Callback<CommandResponse<Messages>>() {
            @Override
            public void onResponse(Call<CommandResponse<Messages>> call, Response<CommandResponse<Messages>> response) {
                if (response.isSuccessful()) {
                    final List<Message> messages = extractMessages(response.body() != null ? response.body().getData() : null, chatId);
                    // Success is recorded only after the insert finishes on the disk executor, so
                    // the helper reports success once the rows are in the database.
                    executors.getDiskIO().execute(() -> {
                        database.messageDao().insertAll(messages);
                        callback.recordSuccess();
                    });
                    // Flags change only when the body carries data, so after an empty body the
                    // next boundary event can request the same edge again.
                    if (response.body() != null && response.body().getData() != null) {
                        final Messages result = response.body().getData();
                        // A front load updates only noMoreBefore and an end load only noMoreAfter.
                        // An initial load treats its page as the start of history and leaves end
                        // loading open unless nothing came back. For example, 20 messages give
                        // noMoreBefore true and noMoreAfter false, while zero messages set both,
                        // so onZeroItemsLoaded stops requesting.
                        if (before != null) {
                            noMoreBefore = result.getEofHistory();
                        } else if (after != null) {
                            noMoreAfter = result.getEofHistory();
                        } else {
                            noMoreBefore = true;
                            noMoreAfter = messages.isEmpty();
                        }
                        final MessagesExtraData currentExtraData = extraData.getValue();
                        // ObjectsCompat.equals treats two nulls as equal, so the value is replaced
                        // only when a field really differs and observers are not woken by an
                        // identical result.
                        if (currentExtraData == null || !ObjectsCompat.equals(currentExtraData.getIncompatibleReason(), result.getIncompatibleReason()) || !ObjectsCompat.equals(currentExtraData.getFilter(), result.getFilter()) || !ObjectsCompat.equals(currentExtraData.getManyUnread(), result.getManyUnread())) {
                            extraData.setValue(new MessagesExtraData(result.getFilter(), result.getIncompatibleReason(), result.getManyUnread()));
                        }
                        if (result.getMenu() != null) {
                            menuChats.setValue(result.getMenu());
                        }
                    }
                } else {
                    // A non-2xx response is recorded as a failure with a Throwable that carries no
                    // message.
                    callback.recordFailure(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<Messages>> call, Throwable t) {
                callback.recordFailure(t);
            }
        });
    }

    /**
     * Called when the list has no rows; sends an INITIAL request with no time bounds.
     */
    @Override
    public void onZeroItemsLoaded() {
        //Обе границы истории уже достигнуты
        if (noMoreBefore && noMoreAfter) {
            return;
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, callback -> {
            requestMessages(chatId, null, null, callback);
        });
    }

    public LiveData<MessagesExtraData> getExtraData() {
        return extraData;
    }

    public PagingRequestHelperExt getRequestHelper() {
        return requestHelper;
    }

    public LiveData<List<MenuChatData>> getMenuChats() {
        return menuChats;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    /**
     * Asks for messages newer than the last loaded item unless the end of history is already
     * known.
     */
    @Override
    public void onItemAtEndLoaded(@NonNull Message itemAtEnd) {
        if (noMoreAfter) {
            return;
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, callback -> {
            requestMessages(chatId, null, itemAtEnd, callback);
        });
    }

    /**
     * Asks for messages older than the first loaded item unless the start of history is already
     * known.
     */
    @Override
    public void onItemAtFrontLoaded(@NonNull Message itemAtFront) {
        if (noMoreBefore) {
            return;
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.BEFORE, callback -> {
            requestMessages(chatId, itemAtFront, null, callback);
        });
    }

    /**
     * Reloads the chat named by the argument, which shadows the chatId field, and returns a
     * LiveData that starts at RUNNING and ends at SUCCESS or a failure. The current flags are
     * saved first so each failing path can put them back.
     */
    public LiveData<NetworkState> refresh(final String chatId) {
        final boolean prevNoMoreBefore = noMoreBefore;
        final boolean prevNoMoreAfter = noMoreAfter;
        //Блокируем подгрузку по границам на время обновления
        noMoreBefore = true;
        noMoreAfter = true;
        final MutableLiveData state = new MutableLiveData<>();
        state.setValue(NetworkState.RUNNING);
        service.getChatMessages(chatId, null, null, null).enqueue(new Callback<CommandResponse<Messages>>() {
            @Override
            public void onResponse(Call<CommandResponse<Messages>> call, Response<CommandResponse<Messages>> response) {
                if (response.isSuccessful()) {
                    final List<Message> messages = extractMessages(response.body() != null ? response.body().getData() : null, chatId);
                    // The chat's old rows are deleted before the new page is inserted, in the same
                    // disk task, and SUCCESS is posted only after both. A body without data gives
                    // an empty list, so the chat's rows are cleared and SUCCESS is still posted.
                    executors.getDiskIO().execute(() -> {
                        database.messageDao().deleteByLogin(chatId);
                        database.messageDao().insertAll(messages);
                        state.postValue(NetworkState.SUCCESS);
                    });
                    if (response.body() != null && response.body().getData() != null) {
                        // After a refresh, front loading stays blocked, and end loading reopens
                        // only when the server says history continues.
                        noMoreBefore = true;
                        final Messages result = response.body().getData();
                        noMoreAfter = result.getEofHistory();
                        final MessagesExtraData currentExtraData = extraData.getValue();
                        if (currentExtraData == null || !ObjectsCompat.equals(currentExtraData.getIncompatibleReason(), result.getIncompatibleReason()) || !ObjectsCompat.equals(currentExtraData.getFilter(), result.getFilter()) || !ObjectsCompat.equals(currentExtraData.getManyUnread(), result.getManyUnread())) {
                            extraData.setValue(new MessagesExtraData(result.getFilter(), result.getIncompatibleReason(), result.getManyUnread()));
                        }
                        if (result.getMenu() != null) {
                            menuChats.setValue(result.getMenu());
                        }
                    } else {
                        // Without data the earlier flags come back.
                        noMoreBefore = prevNoMoreBefore;
                        noMoreAfter = prevNoMoreAfter;
                    }
                } else {
                    noMoreBefore = prevNoMoreBefore;
                    noMoreAfter = prevNoMoreAfter;
                    // Non-2xx responses report a failure with no message; network errors below
                    // pass the exception's message instead.
                    state.postValue(NetworkState.failedWithMessage(null));
                }
            }

            @Override
            public void onFailure(Call<CommandResponse<Messages>> call, Throwable t) {
                noMoreBefore = prevNoMoreBefore;
                noMoreAfter = prevNoMoreAfter;
                state.setValue(NetworkState.failedWithMessage(t.getMessage()));
            }
        });
        // Returned before the call completes, so observers first see RUNNING.
        return state;
    }
}
