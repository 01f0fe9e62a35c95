package com.lanvofen.usermanage.db

import com.sylelin.most.db.KVDatabase

object UserHelpDb {

    /**
     * put操作
     */
    fun put(key: String) {

    }


    /**
     * The stored value arrives through the callback, not as a return value.
     */
    fun getLastWayAddress(block: (String) -> Unit) {
        KVDatabase.get("last_way_address", block)
    }

    /**
     * Uses the same key as getLastWayAddress, so this overwrites the last saved value.
     */
    fun saveWayAddress(way: String) {
        KVDatabase.set("last_way_address", way)
    }

    fun close() {
        KVDatabase.closeDatabase()
    }
}
