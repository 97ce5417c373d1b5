package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Folder;

public abstract class ContactFoldersDao {

    public abstract void deleteById(String folderName);

    public abstract void rename(String oldName, String newName);

    /**
     * syncFolder is called once, and a second time with the same arguments for every folder except
     * "inbox". Any non-idempotent change it makes is therefore applied twice to those folders.
     */
    public void updateFolder(String name, int total, int unreaded) {
        syncFolder(name, total, unreaded);

        if (!"inbox".equals(name)) {
            syncFolder(name, total, unreaded);
        }
    }

    public abstract LiveData<Folder> getFolder(String name);

    public abstract LiveData<List<Folder>> getAllFolders();

    abstract void syncFolder(String name, int total, int unreaded);

    public abstract void insertAll(List<Folder> data);

    public abstract void deleteAll();
}
