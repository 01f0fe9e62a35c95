/*
 * Small helpers: one branches on null, one reads a subclass's first generic type argument by
 * reflection, and one is a countdown flow that ticks once per delay.
 */
package com.sylelin.most.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import java.lang.reflect.ParameterizedType

fun <T> T.notNull(notNullAction: (T) -> Unit, nullAction: () -> Unit = {}) {
    when (this) {
        null -> nullAction()
        else -> notNullAction(this)
    }
}

fun <VM> getVmClazz(obj: Any): VM {
    // Throws if obj's direct superclass is not parameterized; the Type it finds is cast unchecked
    // to VM.
    @Suppress("UNCHECKED_CAST")
    return (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
}

fun countDownCoroutines(
    total: Int,
    onTick: (Int) -> Unit,
    onFinish: () -> Unit,
    delayTime: Long = 1000L,
    scope: CoroutineScope = GlobalScope, sort: Boolean = false,
): Job {
    // onEach, onCompletion and catch run on Main, and onFinish also fires after a failure or
    // cancellation.
    return flow {
        // Both ranges are inclusive, so total 3 ticks 3, 2, 1, 0, or 0 to 3 when sort is true.
        if (sort) {
            for (i in 0..total) {
                emit(i)
                delay(delayTime)
            }
        } else {
            for (i in total downTo 0) {
                emit(i)
                delay(delayTime)
            }
        }

    }
        .flowOn(Dispatchers.Default)
        .onEach { onTick(it) }
        .onCompletion { onFinish() }
        .catch {
            println(it)
        }
        .flowOn(Dispatchers.Main)
        .launchIn(scope)
}
