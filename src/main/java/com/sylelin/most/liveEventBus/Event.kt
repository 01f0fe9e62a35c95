/*
 * Groups a bus key, payload class and payload for one post.
 */
package com.sylelin.most.liveEventBus

data class Event<T>(
    var key: String,
    var type: Class<T>,
    var data: T
)
