package unnamed

import android.database.Cursor
import android.widget.FrameLayout
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Coroutine lambda that yields into a [CollectorScope], driven by [kind]:
 *
 * - **kind == 0**: [payload] is a [Cursor]; the cursor is yielded once per row.
 * - **kind == 1**: [payload] is a [FrameLayout]; the layout is yielded first, then the
 *   [ChildSequence] built from it.
 */
class CursorViewLambda(
    val kind: Int,
    completion: CompletionContinuation,
    val payload: Any?,
) : SuspendLambdaBase(completion), Function2<CollectorScope, CompletionContinuation, Any?> {

    var scope: Any? = null
    var label = 0

    /**
     * Every invoke works on a fresh copy made here, so each run starts at label 0 with its own
     * scope, never the label left by an earlier run.
     */
    override fun create(fspScope: Any?, result: CompletionContinuation): CompletionContinuation = when (kind) {
        0 -> CursorViewLambda(0, result, payload as Cursor).also { it.scope = fspScope }
        else -> CursorViewLambda(1, result, payload as FrameLayout).also { it.scope = fspScope }
    }

    override fun invoke(process: CollectorScope, state: CompletionContinuation): Any? =
        (create(process, state) as CursorViewLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            // kind 0: drain a Cursor row by row
            0 -> {
                val cursor = payload as Cursor
                val collector = scope as CollectorScope
                when (label) {
                    // Label 1 shares this branch, so each resume after a yield advances the cursor
                    // again. The row loop ends with Unit once moveToNext returns false. An empty
                    // cursor yields nothing.
                    0, 1 -> {
                        ResultUnwrapper.throwOnFailure(result)
                        return if (cursor.moveToNext()) {
                            // Emit current row then move to next
                            scope = collector
                            label = 1
                            collector.yieldValue(cursor, this)
                            suspended
                        } else {
                            Unit
                        }
                    }
                    else -> {
                        ContinuationChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }

            // kind 1: yield the FrameLayout, then the sequence built from it
            else -> {
                val fl = payload as FrameLayout
                when (label) {
                    0 -> {
                        ResultUnwrapper.throwOnFailure(result)
                        val collector = scope as CollectorScope
                        scope = collector
                        label = 1
                        collector.yieldValue(fl, this)
                        return suspended
                    }
                    1 -> {
                        val collector = scope as CollectorScope
                        ResultUnwrapper.throwOnFailure(result)
                        // No later step yields to the collector, so the reference is dropped
                        // before the sequence is handed over.
                        scope = null
                        // Set before handing off, so the resume after the sequence is consumed
                        // lands in step 2.
                        label = 2
                        val seq = ChildSequence(ViewChildrenFactory(3, fl))
                        // Hand a non-empty sequence to the collector and suspend until it is consumed
                        if (seq.iterator.hasNext()) {
                            collector.pendingSequence = seq
                            collector.pendingState = 2
                            collector.pendingContinuation = this
                            return suspended
                        }
                        // An empty sequence has nothing to hand over, so the lambda finishes
                        // without suspending.
                        return Unit
                    }
                    2 -> {
                        ResultUnwrapper.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        ContinuationChecks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }
        }
    }
}
