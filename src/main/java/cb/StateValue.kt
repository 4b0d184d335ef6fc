package cb

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A screen's state that its view collects: it holds the latest value, and a collector gets the
 * value it holds and then each new one.
 */
interface StateValue<T> : MutableStateFlow<T>

object StateValues {
    @JvmStatic
    fun <T> create(initial: T): StateValue<T> = Value(MutableStateFlow(initial))

    private class Value<T>(flow: MutableStateFlow<T>) : StateValue<T>, MutableStateFlow<T> by flow
}
