package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

//Utility object for starting and resuming coroutines
@OptIn(InternalCoroutinesApi::class)
object CoroutineResumer {

    //Resume a continuation with an exception, then rethrow it.
    @JvmStatic
    fun resumeWithException(d: Continuation<*>, e: Throwable) {
        // Failure goes to d first, then is rethrown so the caller also sees it.
        d.resumeWith(Result.failure(e))
        throw e
    }

    //Starts a coroutine cancellably; its result is delivered to the given continuation
    @JvmStatic
    fun <R, T> startCoroutine(
        p: suspend R.() -> T,
        o: R,
        d: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
    ) {
        // Errors raised while creating, intercepting or starting the coroutine are reported to d
        // instead of escaping silently.
        try {
            //p is the body of the coroutine provided by the user
            //start the coroutine...
            p.createCoroutineUnintercepted(o, d).intercepted().resumeCancellableWith(
                Result.success(Unit),
                onCancellation
            )
            //if an error occurs, resume the completion with the exception
        } catch (e: Throwable) {
            resumeWithException(d, e)
        }
    }

    //Resumes an already created coroutine cancellably; failures are reported to d1
    @JvmStatic
    fun resumeUndispatched(d: Continuation<Unit>, d1: Continuation<*>) {
        // d must be an already created coroutine; any error from intercepting or resuming it is
        // reported to d1 and rethrown.
        try {
            //get the intercepted continuation and resume it, which starts the coroutine
            d.intercepted().resumeCancellableWith(Result.success(Unit))
            //if an error occurs, resume d1 with the exception
        } catch (e: Throwable) {
            resumeWithException(d1, e)
        }
    }

}
