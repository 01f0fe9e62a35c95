// Stand-in for com.drake.net (not served): turns a response into the type that the caller asked for.
package com.drake.net.convert

import okhttp3.Response
import java.lang.reflect.Type

interface NetConverter {
    fun <R> onConvert(succeed: Type, response: Response): R?
}
