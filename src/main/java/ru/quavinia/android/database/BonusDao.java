/*
 * Declares the operations on stored bonuses; BonusDao_Impl supplies the Room-backed body of each
 * abstract method.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Bonus;

public abstract class BonusDao {
    public abstract long insert(Bonus bonus);

    public abstract void deleteAll();

    public abstract Flowable<List<Bonus>> getActiveBonuses();

    public abstract void deleteById(String bonusId);
}
