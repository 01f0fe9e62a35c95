/*
 * A thin helper that closes the shared key-value database through KVDatabase.
 */
package com.sylelin.most.db

object KvHelp {

    fun close() {
        KVDatabase.closeDatabase()
    }
}
