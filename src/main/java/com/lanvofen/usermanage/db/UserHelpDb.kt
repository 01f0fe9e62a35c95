/*
 * Saves and reads back the last way address in KVDatabase under KEY_LAST_WAY_ADDRESS, and can
 * close that database.
 */
package com.lanvofen.usermanage.db

import com.lanvofen.usermanage.KEY_LAST_WAY_ADDRESS
import com.sylelin.most.db.KVDatabase

object UserHelpDb {

    /**
     * put操作
     */
    fun put(key: String) {

    }


    fun getLastWayAddress(block: (String) -> Unit) {
        // The value is not returned here; block receives it.
        KVDatabase.get(KEY_LAST_WAY_ADDRESS, block)
    }

    fun saveWayAddress(way: String) {
        KVDatabase.set(KEY_LAST_WAY_ADDRESS, way)
    }

    fun close() {
        KVDatabase.closeDatabase()
    }
}
