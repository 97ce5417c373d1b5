package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Folder;

public abstract class ContactFoldersDao {

    public abstract void deleteById(String folderName);

    public abstract void rename(String oldName, String newName);

    /**
     * The deltas go to the named folder and, for every folder except "inbox", to the inbox as
     * well, since each contact in another folder is in the inbox too (ContactsDao.moveToFolder).
     */
    public void updateFolder(String name, int total, int unreaded) {
        syncFolder(name, total, unreaded);

        if (!"inbox".equals(name)) {
            syncFolder("inbox", total, unreaded);
        }
    }

    public abstract LiveData<Folder> getFolder(String name);

    public abstract LiveData<List<Folder>> getAllFolders();

    abstract void syncFolder(String name, int total, int unreaded);

    public abstract void insertAll(List<Folder> data);

    public abstract void deleteAll();
}
