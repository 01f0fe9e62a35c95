// Stand-in for com.drake.net (not served): its coroutine scope for a ViewModel, cancelled with
// the ViewModel; a failure of its block goes, on the main thread, to the handler given by catch.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AndroidScope(parent: CoroutineContext, dispatcher: CoroutineDispatcher) : CoroutineScope {
    private var onCatch: (AndroidScope.(Throwable) -> Unit)? = null
    override val coroutineContext: CoroutineContext = parent + SupervisorJob(parent[kotlinx.coroutines.Job]) + dispatcher

    internal fun start(block: suspend CoroutineScope.() -> Unit) = apply {
        launch {
            try {
                // its own scope, so a failed child (a Post that threw) reaches the catch below
                // instead of cancelling this coroutine
                coroutineScope { block() }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) { handle(e) }
            }
        }
    }

    private fun handle(e: Throwable) {
        onCatch?.invoke(this, e) ?: e.printStackTrace()
    }

    fun catch(block: AndroidScope.(Throwable) -> Unit): AndroidScope = apply { onCatch = block }
}

fun ViewModel.scopeLife(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
): AndroidScope = AndroidScope(viewModelScope.coroutineContext, dispatcher).start(block)
