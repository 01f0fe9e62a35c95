package com.lanvofen.usermanage.utils

import java.security.MessageDigest

object Md5 {
    /** Lower-case hex MD5 of the parameters sorted by key as k=v joined by '&', followed by the secret. */
    @JvmStatic
    fun MD5(map: Map<String, String>, secret: String): String {
        val text = map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + secret
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
