/*
 * Runs a blocking call on the IO dispatcher inside the view model's scope, then hands its result
 * or thrown error back on that scope's own dispatcher.
 */
package com.sylelin.most.ext

import androidx.lifecycle.viewModelScope
import com.sylelin.most.base.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <T> BaseViewModel.launch(
    block: () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit = {},
) {
    viewModelScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                block()
            }
        }.onSuccess {
            success(it)
        }.onFailure {
            error(it)
        }
    }
}
