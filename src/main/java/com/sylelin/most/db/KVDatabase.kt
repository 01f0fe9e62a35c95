/*
 * A one-table Room database used as a string key-value store. The companion builds one shared
 * instance on first use and hands calls to instance methods that launch IO coroutines and return
 * at once. Errors are printed and swallowed, so callers never learn that a call failed.
 */
package com.sylelin.most.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Database(entities = [KV::class], version = 1, exportSchema = false)
abstract class KVDatabase : RoomDatabase() {

    fun set(key: String, value: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // One set at a time, so two sets of a new key do not both insert it.
                setLock.withLock {
                    dao.findByKey(key)?.let {
                        it.value = value
                        dao.update(it)
                    } ?: dao.insert(KV(key = key, value = value))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun get(key: String, result: (String) -> Unit, default: String = "") {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A missing row gives null here, and that selects the default; the companion get
                // passes no default, so it gets the parameter's default value.
                dao.findByKey(key)?.value.let {
                    if (it == null) {
                        withContext(Dispatchers.Main) { result.invoke(default) }
                    } else {
                        withContext(Dispatchers.Main) { result.invoke(it) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clearing the cached instance makes the next companion call build a new database instead of
     * reusing a closed one.
     */
    override fun close() {
        super.close()
        database = null
    }

    abstract val dao: KVDao

    private val setLock = Mutex()

    companion object {
        @Volatile
        private var database: KVDatabase? = null

        private fun getDB(): KVDatabase {
            val dbClass = KVDatabase::class.java
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check inside the lock stops two threads from both building it.
            return database ?: synchronized(dbClass) {
                database ?: run {
                    Room.databaseBuilder(
                        Utils.getApp(),
                        dbClass,
                        dbClass.simpleName
                    ).build().also { database = it }
                }
            }
        }

        fun set(key: String, value: String) {
            getDB().set(key, value)
        }

        fun get(key: String, result: (String) -> Unit) {
            getDB().get(key, result)
        }

        fun closeDatabase() {
            // If nothing has opened the store yet, this builds the database only to close it.
            getDB().close()
        }
    }
}
