// Stand-in for com.drake.net (not served): a reply that the converter refuses.
package com.drake.net.exception

import okhttp3.Response

class ResponseException(val response: Response, message: String? = null) : Exception(message)
