/*
 * Runs suspend-function bodies right away on the calling thread and sends their outcome to a
 * completion continuation. The two start functions work the same way. Each registers the
 * completion with the debug probe and installs the completion's thread context around the call. A
 * thrown exception then goes to the completion as a failure and a plain value as a success, while
 * a suspended body resumes the completion itself. startInScopeOrReturn instead completes a
 * ScopedCoroutine with the outcome and returns the value to its caller, or COROUTINE_SUSPENDED
 * while the body or pending children keep it running.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.support

import coroutinecore.CompletedWithException
import coroutinecore.DebugSettings
import coroutinecore.JobStateSupport
import coroutineinternals.ScopedCoroutine
import coroutineinternals.StackTraceRecovery
import coroutineinternals.ThreadContextSupport
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Helpers that invoke coroutine bodies directly in the current thread.
 */
object CoroutineStarter {

    @JvmStatic
    fun <T> startCoroutine(function: (Continuation<T>) -> Any?, completion: Continuation<T>) {
        val probedCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // Puts the coroutine's context elements in place on this thread for the body, and the
            // finally puts the previous values back even when the body throws.
            val oldValue = ThreadContextSupport.updateContext(context, null)
            try {
                function(probedCompletion)
            } finally {
                ThreadContextSupport.restoreContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // Exceptions from the body or from restoring the context go to the completion instead
            // of the caller, and the return keeps the completion from being resumed a second time
            // below.
            probedCompletion.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the body will resume the completion itself later, so resuming
        // here as well would complete it twice.
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            probedCompletion.resumeWith(Result.success(result as T))
        }
    }

    /**
     * Same steps as startCoroutine, with the receiver passed to the body as its first argument.
     */
    @JvmStatic
    fun <R, T> startCoroutineWithReceiver(
        function: (R, Continuation<T>) -> Any?,
        receiver: R,
        completion: Continuation<T>
    ) {
        val probedCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            val oldValue = ThreadContextSupport.updateContext(context, null)
            try {
                function(receiver, probedCompletion)
            } finally {
                ThreadContextSupport.restoreContext(context, oldValue)
            }
        } catch (e: Throwable) {
            probedCompletion.resumeWith(Result.failure(e))
            return
        }
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            probedCompletion.resumeWith(Result.success(result as T))
        }
    }

    // Runs the body with the scope coroutine as continuation and returns its result, or COROUTINE_SUSPENDED
    @JvmStatic
    fun <T, R> startInScopeOrReturn(
        coroutine: ScopedCoroutine<in T>,
        receiver: R,
        function: (R, Continuation<T>) -> Any?
    ): Any? {
        val result = try {
            function(receiver, coroutine)
        } catch (e: Throwable) {
            // Wrapping the exception lets completeWith record a failed state instead of the throw
            // leaving this function at once.
            CompletedWithException(e)
        }
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        val state = coroutine.completeWith(result)
        // PENDING_CHILDREN means the scope must wait for its children, so the caller suspends and
        // is resumed once they finish.
        if (state === JobStateSupport.PENDING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        if (state is CompletedWithException) {
            val cause = state.cause
            val continuation = coroutine.continuation
            // The recovered stack trace is built only when recovery is enabled and the caller's
            // continuation exposes stack frames, otherwise the original cause is thrown.
            throw if (DebugSettings.recoverStackTraces() && continuation is CoroutineStackFrame) {
                StackTraceRecovery.recover(cause, continuation)
            } else {
                cause
            }
        }
        return JobStateSupport.unwrapState(state)
    }
}
