/*
 * Declares page storage: insert, lookup by name or by name plus extra, and deletion.
 */
package ru.quavinia.android.database;

import ru.quavinia.android.vo.Page;

public interface PagesDao {
    void insert(Page page);

    Page getByName(String name);

    Page getByNameAndExtra(String name, String extra);

    void deleteByName(String name);

    void deleteByNameAndExtra(String name, String extra);

    void deleteAll();
}
