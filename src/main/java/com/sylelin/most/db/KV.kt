package com.sylelin.most.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are looked up by key; id is assigned by Room on insert when left as 0.
 */
@Entity
data class KV(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    var key: String,
    var value: String
)
