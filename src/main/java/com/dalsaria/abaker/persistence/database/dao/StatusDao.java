/*
 * Declares the Room queries on the status table, whose rows are keyed by itemId, type and state
 * and ordered by timestamp; Room supplies the implementation from these annotations.
 * PublicationDao's joined reads match status.itemId against publicationId, so the rows added and
 * deleted here decide which publications those reads return.
 */
package com.dalsaria.abaker.persistence.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalsaria.abaker.persistence.database.entity.StatusEntity;
import com.dalsaria.abaker.repository.Publishing;

import java.util.List;

@Dao
public interface StatusDao {
    @Query("SELECT EXISTS (SELECT * FROM status WHERE itemId = :itemId AND type = :type AND state = :state)")
    boolean existStatus(String itemId, Publishing.Type type, Publishing.State state);

    /**
     * True when the item has at least one status row of this type, whatever its state.
     */
    @Query("SELECT EXISTS (SELECT * FROM status WHERE itemId = :itemId AND type = :type)")
    boolean existStatus(String itemId, Publishing.Type type);

    @Query("SELECT * FROM status WHERE itemId = :itemId AND type = :type")
    List<StatusEntity> getStatusForType(String itemId, Publishing.Type type);

    /**
     * Removes only the rows matching all three values; other states of the same item and type
     * stay.
     */
    @Query("DELETE FROM status WHERE itemId = :itemId AND type = :type AND state = :state")
    void deleteStatus(String itemId, Publishing.Type type, Publishing.State state);

    /**
     * Deletes the status entries of the item regardless of their type.
     */
    @Deprecated
    @Query("DELETE FROM status WHERE itemId = :itemId")
    void deleteStatus(String itemId);

    @Delete
    void deleteStatus(StatusEntity status);

    /**
     * Removes every state of this item and type, but leaves its rows of other types.
     */
    @Query("DELETE FROM status WHERE itemId = :itemId AND type = :type")
    void deleteStatus(String itemId, Publishing.Type type);

    /**
     * Deletes the entry with the given id.
     */
    @Query("DELETE FROM status WHERE id = :id")
    void deleteStatus(int id);

    /**
     * LIMIT -1 means no upper bound in SQLite, and OFFSET skips the newest `limit` matches. For
     * example, with 8 matching rows and limit 5, the 3 oldest itemIds are returned.
     */
    @Query("SELECT itemId FROM status WHERE type = :type AND state = :state ORDER BY timestamp DESC LIMIT -1 OFFSET :limit")
    List<String> getOutOfLimitItem(Publishing.Type type, Publishing.State state, int limit);

    /**
     * If the new row conflicts on a uniqueness constraint, the existing row is replaced instead of
     * the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addStatus(StatusEntity status);
}
