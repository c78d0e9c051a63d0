package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Transforms a [LoadResult] variant into a concrete output.
 *
 * For [SuccessResult] inputs whose request lacks a positive width or height, the request is
 * resolved through [SizedDecodeFunction] on [ioDispatchers].
 */
class RequestResolver {

    /**
     * Pattern-matches [loadResult]:
     * - [SuccessResult] → resolve the inner [ImageRequest], then wrap it in a new [SuccessResult].
     * - [FailureResult] → return immediately (pass-through).
     * - [PendingResult] → return immediately (pass-through).
     *
     * Step counter semantics:
     * - step 0 → first call
     * - step 1 → execution resumed after the context switch completes
     */
    fun resolveRequest(loadResult: LoadResult, cont: hd0): Any? {
        val jump: ResolveContinuation
        // A set sign bit marks a continuation re-entering this function. The bit is cleared and
        // the object reused, otherwise the caller's continuation is wrapped in a new one.
        if (cont is ResolveContinuation &&
            (cont.label and Integer.MIN_VALUE) != 0
        ) {
            cont.label -= Integer.MIN_VALUE
            jump = cont
        } else {
            jump = ResolveContinuation(this, cont)
        }
        var result: Any? = jump.result
        val suspended = COROUTINE_SUSPENDED

        when (jump.label) {
            0 -> {
                ResultUnwrapper.throwOnFailure(result)
                when (loadResult) {
                    is SuccessResult -> {
                        val payload: ImageRequest = loadResult.request
                        // step becomes 1 — resume here after the context switch
                        jump.label = 1

                        // Treat non-positive dimensions as missing
                        var w: Int? = payload.width
                        // For example, a width of 0 or -5 counts as missing, just like null.
                        if (w == null || w <= 0) w = null
                        var h: Int? = payload.height
                        if (h == null || h <= 0) h = null

                        // Only a request missing a dimension and having a uri goes to
                        // ioDispatchers. Any other request is passed on unchanged.
                        if (w == null || h == null) {
                            val uri = payload.uri
                            if (uri != null) {
                                // Resolve the source to discover the missing dimensions
                                result = CoroutineContextSwitcher.switchContext(ioDispatchers, SizedDecodeFunction(uri, payload, w, h, null, 0), jump)
                            } else {
                                result = payload
                            }
                        } else {
                            result = payload
                        }

                        if (result === suspended) {
                            return suspended
                        }
                    }

                    is FailureResult -> {
                        return loadResult
                    }

                    is PendingResult -> {
                        return loadResult
                    }

                    else -> {
                        ErrorLogger.unmatchedBranch()
                        return null
                    }
                }
            }

            1 -> {
                ResultUnwrapper.throwOnFailure(result)
            }

            else -> {
                ContinuationChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        // Both the direct path and the resumed path arrive here holding an ImageRequest.
        val request = result as ImageRequest
        return SuccessResult(request)
    }
}
