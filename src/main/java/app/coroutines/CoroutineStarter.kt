@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

//Utility for starting coroutines in the current thread without dispatching.
internal object CoroutineStarter {
    //Runs the coroutine immediately with given parameters.
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> startUndispatched(p: suspend R.() -> T, o: R, d: Continuation<T>) {
        //let debug probes register the new coroutine
        val actualCompletion = probeCoroutineCreated(d)
        //start using these values...
        val o1 = try {
            //captures CoroutineContext of the completion
            val context = d.context
            // Installs the completion's thread-context elements for the synchronous run; o2 keeps
            // the previous state so it can be restored afterwards.
            val o2 = updateThreadContext(context, null)
            try {
                //call invoke operator of the suspend block directly
                (p as Function2<R, Continuation<T>, Any?>).invoke(o, actualCompletion)
            } finally {
                //restore the thread context captured above
                restoreThreadContext(context, o2)
            }
        } catch (e: Throwable) {
            // A synchronous throw completes the coroutine with failure; returning stops a second
            // resume below.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        //COROUTINE_SUSPENDED indicates the block has suspended; otherwise resume with its result
        if (o1 !== COROUTINE_SUSPENDED) {
            // Any value other than COROUTINE_SUSPENDED means the block finished without
            // suspending, so completion is resumed here; otherwise the block resumes it later.
            actualCompletion.resumeWith(Result.success(o1 as T))
        }
    }
}
