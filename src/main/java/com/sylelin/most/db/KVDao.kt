/*
 * Suspend Room DAO over KV rows that can look up a row by key, insert, update and delete.
 */
package com.sylelin.most.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface KVDao {

    @Delete
    suspend fun delete(kv: KV): Int

    /**
     * Returns null when no row has this key, and nothing here stops the same key from being stored
     * twice.
     */
    @Query("select * from kv where `key` = :key")
    suspend fun findByKey(key: String): KV?

    @Insert
    suspend fun insert(kv: KV): Long

    @Update
    suspend fun update(kv: KV): Int

}
