/*
 * Groups Android helpers under one abstract class: subclasses implement the abstract instance
 * members, and the companion object holds static helpers exposed to Java through @JvmStatic and
 * @JvmField. Most helpers stand alone, but a few work together. obtainEvent builds its payload
 * with createEventData. writeParcelableList writes each element through writeNullableParcelable,
 * and readNullableParcelable reads the same marker format back. logDebug and logVerbose both check
 * isLoggable first. setCanvasZEnabled stores its reflective lookup in three shared companion
 * fields, so later calls reuse it. Media queries run their ContentResolver work on Dispatchers.IO
 * and return null when the cursor has no row.
 */
package unnamed

import android.content.ContentResolver
import android.database.Cursor
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import expo.modules.kotlin.jni.ArrayBuffer
import expo.modules.kotlin.jni.JavaScriptArrayBuffer
import expo.modules.kotlin.jni.NativeArrayBuffer
import expo.modules.kotlin.records.Record
import java.io.File
import java.io.RandomAccessFile
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URI
import java.net.URL
import java.util.LinkedList
import java.util.Objects
import kotlin.Pair
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Subclasses must supply every abstract member; onFlagChanged is the only member with a default
 * body, and the companion object needs no instance.
 */
abstract class AndroidUtils {

    abstract fun getName(): String

    abstract fun setOrientation(orientationHint: Int)

    /**
     * Does nothing by default, so subclasses that don't care about the flag need not override it.
     */
    open fun onFlagChanged(muted: Boolean) = Unit

    abstract fun setMode(mode: Int)

    abstract fun setScrollState(state: Int)

    abstract fun animate(
        interpolator: LinearInterpolator,
        cancellationSignal: CancellationSignal,
        targetProgress: AnimationControlListener,
    )

    abstract fun setMuted(mute: Boolean)

    abstract fun isReady(): Boolean

    /**
     * Suspending, so implementations may switch dispatchers or wait without blocking the caller's
     * thread.
     */
    abstract suspend fun fetchItem(request: ItemRequest): Any?

    companion object {

        // Canvas barrier methods looked up by reflection before API 29
        @JvmField
        var reorderBarrierMethod: Method? = null

        // Filled together with reorderBarrierMethod by setCanvasZEnabled and invoked when Z is
        // disabled; it stays null if the lookup fails.
        @JvmField
        var inorderBarrierMethod: Method? = null

        // Set to true once the lookup finishes or throws one of the caught reflection exceptions,
        // so a failed lookup is not repeated; it stays false only when the lookup ends with a null
        // method.
        @JvmField
        var barrierMethodsResolved = false

        // Styleable attribute sets used when parsing vector drawables
        @JvmField
        val vectorDrawableAttrs: IntArray =
            intArrayOf(
                android.R.attr.name,
                android.R.attr.tint,
                android.R.attr.height,
                android.R.attr.width,
                android.R.attr.alpha,
                android.R.attr.autoMirrored,
                android.R.attr.tintMode,
                android.R.attr.viewportWidth,
                android.R.attr.viewportHeight,
            )

        // If these arrays are passed to obtainStyledAttributes, each attribute's position is the
        // index its value is read back at, so inserting or reordering entries shifts those
        // indices.
        @JvmField
        val groupAttrs: IntArray =
            intArrayOf(
                android.R.attr.name,
                android.R.attr.pivotX,
                android.R.attr.pivotY,
                android.R.attr.scaleX,
                android.R.attr.scaleY,
                android.R.attr.rotation,
                android.R.attr.translateX,
                android.R.attr.translateY,
            )

        @JvmField
        val pathAttrs: IntArray =
            intArrayOf(
                android.R.attr.name,
                android.R.attr.fillColor,
                android.R.attr.pathData,
                android.R.attr.strokeColor,
                android.R.attr.strokeWidth,
                android.R.attr.trimPathStart,
                android.R.attr.trimPathEnd,
                android.R.attr.trimPathOffset,
                android.R.attr.strokeLineCap,
                android.R.attr.strokeLineJoin,
                android.R.attr.strokeMiterLimit,
                android.R.attr.strokeAlpha,
                android.R.attr.fillAlpha,
                android.R.attr.fillType,
            )

        @JvmField
        val clipPathAttrs: IntArray = intArrayOf(android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType)

        @JvmField
        val drawableAttrs: IntArray = intArrayOf(android.R.attr.drawable)

        @JvmField
        val targetAttrs: IntArray = intArrayOf(android.R.attr.name, android.R.attr.animation)

        @JvmField
        val lock = Any()

        @JvmField
        val objectPool = ObjectPool(11)

        // Delegates to MediaQuery.query with the data column and its selector; the result is null
        // when the query yields no value.
        @JvmStatic
        suspend fun queryDataPath(
            resolver: ContentResolver,
            uri: Uri,
        ): String? =
            MediaQuery.query(
                resolver,
                uri,
                MediaStore.Video.Media.DATA,
                DataPathSelector,
            )

        // Same delegation as queryDataPath, but reads the bucket id column with BucketIdSelector.
        @JvmStatic
        suspend fun queryBucketId(
            resolver: ContentResolver,
            uri: Uri,
        ): String? =
            MediaQuery.query(
                resolver,
                uri,
                MediaStore.Video.Media.BUCKET_ID,
                BucketIdSelector,
            )

        // Platform tooltips exist from API 26; older versions use TooltipHelper
        @JvmStatic
        fun setTooltip(
            view: View,
            tooltipText: CharSequence?,
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipApi26.set(view, tooltipText)
                return
            }

            // A pending tooltip for this same view is dropped first, so an older request cannot
            // show after the text has changed or been cleared.
            val currentPending = TooltipHelper.pending
            if (currentPending != null && currentPending.anchor == view) {
                TooltipHelper.setPending(null)
            }

            // TextUtils.isEmpty is true for both null and "", so either one removes the tooltip.
            if (TextUtils.isEmpty(tooltipText)) {
                val currentTooltive = TooltipHelper.current
                if (currentTooltive != null && currentTooltive.anchor === view) {
                    // Only a tooltip currently anchored to this exact view is hidden; tooltips on
                    // other views are left alone.
                    currentTooltive.hide()
                }

                // Clearing both listeners and long-clickability undoes what a tooltip setup
                // attaches to the view.
                view.setOnLongClickListener(null)
                view.isLongClickable = false
                view.setOnHoverListener(null)
            } else {
                // Constructing the helper is the whole call; the instance is not stored here.
                TooltipHelper(view, tooltipText)
            }
        }

        // Media type ordinals 0, 1 and 2 have their own row types; ordinal 3 has none
        @JvmStatic
        suspend fun queryMediaByType(
            resolver: ContentResolver,
            uri: Uri,
        ): Any? =
            when (MediaTypeResolver.fromUri(uri).ordinal) {
                // Each branch runs the query on Dispatchers.IO, reads only the first row, and lets
                // use close the cursor. A null cursor or an empty result gives null instead of an
                // item.
                1 -> {
                    val audio =
                        withContext(Dispatchers.IO) {
                            resolver.query(uri, AudioRequest.projection, null, null, null)?.use { cursor ->
                                if (cursor.moveToFirst()) AudioRequest.fromCursor(cursor) else null
                            }
                        }
                    if (audio != null) AudioItem(audio) else null
                }
                2 -> {
                    val image =
                        withContext(Dispatchers.IO) {
                            resolver.query(uri, ImageRequest.projection, null, null, null)?.use { cursor ->
                                if (cursor.moveToFirst()) ImageRequest.fromCursor(cursor) else null
                            }
                        }
                    if (image != null) ImageItem(image) else null
                }
                0 -> {
                    val video =
                        withContext(Dispatchers.IO) {
                            resolver.query(uri, VideoRequest.projection, null, null, null)?.use { cursor ->
                                if (cursor.moveToFirst()) VideoRequest.fromCursor(cursor) else null
                            }
                        }
                    if (video != null) VideoItem(video) else null
                }
                3 -> null
                else -> throw NoWhenBranchMatchedException()
            }

        /**
         * Splits [collection] into groups of related members and keeps, for each group, the most
         * specific member plus every member that is not less specific than it.
         */
        @JvmStatic
        fun <H : Any> sortGroupedItems(
            collection: Collection<H>,
            bySelector: (H) -> OverridableMember,
        ): Collection<H> {
            // Empty and single-element inputs are returned as the same instance, without copying.
            if (collection.size <= 1) return collection

            // The queue is a copy, so removing groups from it never changes the caller's
            // collection.
            val queue = LinkedList(collection)
            val orderedElements = SmallSetFactory.create<H>()

            while (queue.isNotEmpty()) {
                val queueHead = queue.removeFirst()
                val leakedElements = SmallSetFactory.create<H>()
                // extractGroup gets the head and the rest of the queue; every element it reports
                // through the callback lands in leakedElements for this round only.
                val tmp = OverrideResolution.extractGroup(queueHead, queue, bySelector) { leakedElements.add(it) }

                // A group of one with nothing reported needs no specificity check and is kept as
                // it is.
                if (tmp.size == 1 && leakedElements.isEmpty()) {
                    orderedElements.add(tmp.single())
                    continue
                }

                val mostTargetedElement = OverrideResolution.selectMostSpecific(tmp, bySelector)
                val mostTargetedKey = bySelector(mostTargetedElement)

                for (element in tmp) {
                    // Members that the chosen key is not more specific than are kept beside it, so
                    // only members it is more specific than are left out of the result.
                    if (!OverrideResolution.isMoreSpecific(mostTargetedKey, bySelector(element))) {
                        leakedElements.add(element)
                    }
                }

                if (leakedElements.isNotEmpty()) {
                    orderedElements.addAll(leakedElements)
                }

                // The most specific member is added after that group's kept members, so within
                // each group it comes last in iteration order.
                orderedElements.add(mostTargetedElement)
            }

            return orderedElements
        }

        @JvmStatic
        fun setCanvasZEnabled(
            canvas: Canvas,
            enabled: Boolean,
        ) {
            val sdkInt = Build.VERSION.SDK_INT
            // From API 29 the public Canvas enableZ/disableZ calls are used and the reflective
            // fields are never touched.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                if (enabled) {
                    canvas.enableZ()
                } else {
                    canvas.disableZ()
                }
                return
            }
            // The lookup is retried on later calls only while it yields no methods without failing
            if (!barrierMethodsResolved) {
                run resolve@{
                    try {
                        // On API 28 getDeclaredMethod is itself fetched reflectively and then
                        // invoked on Canvas with an empty parameter array; other versions below 29
                        // call getDeclaredMethod directly.
                        if (sdkInt == Build.VERSION_CODES.P) {
                            val method =
                                Class::class.java.getDeclaredMethod(
                                    "getDeclaredMethod",
                                    String::class.java,
                                    Array<Class<*>>::class.java,
                                )
                            reorderBarrierMethod =
                                method.invoke(android.graphics.Canvas::class.java, "insertReorderBarrier", arrayOf<Class<*>>()) as Method
                            inorderBarrierMethod =
                                method.invoke(android.graphics.Canvas::class.java, "insertInorderBarrier", arrayOf<Class<*>>()) as Method
                        } else {
                            reorderBarrierMethod = android.graphics.Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                            inorderBarrierMethod = android.graphics.Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                        }
                        val reorderMethod = reorderBarrierMethod
                        if (reorderMethod == null || inorderBarrierMethod == null) {
                            return@resolve
                        }
                        // The looked-up methods are not public, so they must be made accessible
                        // before invoke can succeed.
                        reorderMethod.isAccessible = true
                        inorderBarrierMethod?.isAccessible = true
                    } catch (e: IllegalAccessException) {
                        // Barrier methods stay unavailable
                    } catch (e: InvocationTargetException) {
                        // Barrier methods stay unavailable
                    } catch (e: NoSuchMethodException) {
                        // Barrier methods stay unavailable
                    }
                    barrierMethodsResolved = true
                }
            }
            // Enabling inserts the reorder barrier and disabling inserts the inorder barrier. If a
            // method is null the call does nothing, and reflection failures are swallowed so
            // drawing goes on.
            try {
                if (enabled) {
                    reorderBarrierMethod?.invoke(canvas)
                }
                if (!enabled) {
                    inorderBarrierMethod?.invoke(canvas)
                }
            } catch (e: IllegalAccessException) {
                return
            } catch (e: InvocationTargetException) {
                return
            }
        }

        @JvmStatic
        fun resolveScalarConverter(clazz: Class<*>): Converter? =
            when (clazz) {
                // Matches on exact class equality, so subclasses of these types fall through to
                // null.
                Unit::class.java -> PrimitiveConverters.unit
                Bundle::class.java -> BundleConverters.bundle
                IntArray::class.java -> ArrayConverters.intArray
                FloatArray::class.java -> PrimitiveConverters.floatArray
                DoubleArray::class.java -> RenderHelper.doubleArray
                BooleanArray::class.java -> PrimitiveConverters.booleanArray
                ByteArray::class.java -> ArrayConverters.byteArray
                URI::class.java -> UriConverters.javaUri
                URL::class.java -> RenderHelper.url
                android.net.Uri::class.java -> RenderHelper.androidUri
                File::class.java -> FileConverters.file
                Pair::class.java -> FileConverters.pair
                JavaScriptArrayBuffer::class.java -> UriConverters.javaScriptArrayBuffer
                // Matches only the primitive long class, not boxed java.lang.Long.
                Long::class.javaPrimitiveType -> RenderHelper.primitiveLong
                ValueHolder::class.java -> MapConverters.valueHolder
                ArrayBuffer::class.java -> BufferConverters.arrayBuffer
                NativeArrayBuffer::class.java -> BufferConverters.nativeArrayBuffer
                // Any::class.java is java.lang.Object, so this matches only parameters declared as
                // plain Object.
                Any::class.java -> MapConverters.any
                else -> null
            }

        @JvmStatic
        fun resolveConverter(
            clazz: Class<*>,
            registry: ConverterFactory?,
        ): Converter =
            when {
                Map::class.java.isAssignableFrom(clazz) -> MapConverters.map
                Enum::class.java.isAssignableFrom(clazz) -> BufferConverters.enumType
                // With a registry, a new RecordConverter is built on every call; without one, the
                // shared ArrayConverters.record is used.
                Record::class.java.isAssignableFrom(clazz) -> if (registry != null) RecordConverter(registry) else ArrayConverters.record
                ClampUtils::class.java.isAssignableFrom(clazz) -> BundleConverters.clampUtils
                PersistentRecord::class.java.isAssignableFrom(clazz) -> BundleConverters.persistentRecord
                // Object[] is assignable from any reference array type, such as String[], but not
                // from primitive arrays like IntArray.
                Array<Any>::class.java.isAssignableFrom(clazz) -> FileConverters.objectArray
                Collection::class.java.isAssignableFrom(clazz) -> UriConverters.collection
                else -> PrimitiveConverters.unit
            }

        @JvmStatic
        fun getIntOrNull(
            cursor: Cursor,
            index: Int,
        ): Int? {
            // Checking isNull before reading keeps a SQL NULL distinct from a stored 0.
            if (cursor.isNull(index)) {
                return null
            }
            return cursor.getInt(index)
        }

        @JvmStatic
        fun getLongOrNull(
            cursor: Cursor,
            index: Int,
        ): Long? {
            // Same NULL check as getIntOrNull, so a missing value comes back as null rather than
            // as a number.
            if (cursor.isNull(index)) {
                return null
            }
            return cursor.getLong(index)
        }

        @JvmStatic
        fun createEventData(source: TouchEvent): WritableMap {
            val map = Arguments.createMap()
            map.putInt("handlerTag", source.handlerTag)
            map.putInt("state", source.state)
            map.putInt("numberOfTouches", source.numberOfTouches)
            map.putInt("eventType", source.eventType)
            map.putInt("pointerType", source.pointerType)
            // Touch arrays are handed over once and cleared on the source
            val changedTouches = source.changedTouches
            source.changedTouches = null
            // Because the source fields are nulled first, a second call on the same source gets
            // empty arrays instead of the touches.
            map.putArray("changedTouches", changedTouches ?: Arguments.createArray())
            val allTouches = source.allTouches
            source.allTouches = null
            map.putArray("allTouches", allTouches ?: Arguments.createArray())
            // putInt replaces the state written above, so this rewrite takes effect only when both
            // conditions hold.
            if (source.reportsActiveAsBegan && source.state == 4) {
                map.putInt("state", 2)
            }
            return map
        }

        @JvmStatic
        fun obtainEvent(
            source: TouchEvent,
            touchEventType: Int,
            customData: CustomEventData?,
        ): PooledEvent {
            // Reuses a pooled event when one is free; an empty pool yields a new instance.
            var result = PooledEvent.pool.acquire() as PooledEvent?
            if (result == null) {
                result = PooledEvent()
                result.touchEventType = 4
            }
            val view: View = source.view()

            result.init(CoroutineUtils.wrapView(view), view.id)
            // createEventData clears the source's touch arrays, so the source should be built into
            // only one event.
            result.payload = createEventData(source)
            result.surfaceId = source.surfaceId
            result.touchEventType = touchEventType
            result.customData = customData
            return result
        }

        /**
         * Starts [block] undispatched on [coroutine] with [receiver] and completes the coroutine
         * with its result, or returns [COROUTINE_SUSPENDED] when the block or its children suspend.
         */
        @JvmStatic
        fun runSuspendBlock(
            coroutine: ScopedCoroutine,
            receiver: ScopedCoroutine,
            block: suspend ScopedCoroutine.() -> Any?,
        ): Any? {
            // Read once so the identity checks below all compare against the same marker object.
            val waitingForChildren = CoroutineUtils.waitingForChildren
            val result: Any? =
                try {
                    @Suppress("UNCHECKED_CAST")
                    (block as Function2<ScopedCoroutine, Continuation<Any?>, Any?>).invoke(receiver, coroutine)
                } catch (e: DispatchFailure) {
                    val cause = e.originalCause
                    val failure = CompletedWithFailure(cause, false)

                    // tryComplete is retried while it returns retryCompletion. onCompleted runs
                    // only when completion actually happened, and the original cause is rethrown
                    // in every case.
                    while (true) {
                        val state = coroutine.tryComplete(coroutine.currentState(), failure)
                        if (state !== CoroutineUtils.alreadyCompleting && state !== waitingForChildren) {
                            if (state === CoroutineUtils.retryCompletion) {
                                continue
                            }
                            coroutine.onCompleted(state)
                        }
                        throw cause
                    }
                } catch (t: Throwable) {
                    // Any other throwable becomes a failure value and goes through the normal
                    // completion path below.
                    CompletedWithFailure(t, false)
                }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            val state = coroutine.completeOnce(result)
            // The coroutine still has unfinished children, so the caller sees a suspension instead
            // of a result.
            if (state === waitingForChildren) {
                return COROUTINE_SUSPENDED
            }
            coroutine.onCompletedUndispatched()
            // A failed completion is rethrown to the caller; any other state is unwrapped into the
            // plain value.
            if (state is CompletedWithFailure) {
                throw state.cause
            }
            return CoroutineUtils.unwrapState(state)
        }

        @JvmStatic
        fun isLoggable(
            priority: Int,
            tag: String?,
        ): Boolean {
            // Tags longer than 23 characters are rejected up to API 25
            if (Build.VERSION.SDK_INT <= 25 && tag!!.length > 23) {
                // For example, a 30-character tag on API 25 is checked as its first 23 characters.
                return Log.isLoggable(tag.substring(0, 23), priority)
            } else {
                return Log.isLoggable(tag, priority)
            }
        }

        @JvmStatic
        fun readNullableParcelable(
            input: Parcel,
            creator: Parcelable.Creator<*>,
        ): Any? {
            // Any nonzero marker means a value follows. This matches writeNullableParcelable,
            // which writes 1 before the contents and 0 for null.
            if (input.readInt() != 0) {
                return creator.createFromParcel(input)
            }
            return null
        }

        @JvmStatic
        fun writeParcelableList(
            output: Parcel,
            list: List<Parcelable?>?,
        ) {
            // A null list is written as size -1, which a reader can tell apart from an empty list
            // written as 0.
            if (list == null) {
                output.writeInt(-1)
                return
            }
            val size = list.size
            // For example, [a, null] is written as 2, then 1 followed by a's contents, then 0.
            output.writeInt(size)
            for (i in 0 until size) {
                writeNullableParcelable(output, list[i])
            }
        }

        @JvmStatic
        fun writeNullableParcelable(
            output: Parcel,
            value: Parcelable?,
        ) {
            if (value != null) {
                output.writeInt(1)
                // Flags of 0 are passed, so no write flags reach the element.
                value.writeToParcel(output, 0)
            } else {
                output.writeInt(0)
            }
        }

        // Objects.requireNonNull throws NullPointerException when value() returns null, before any
        // wrapper is built.
        @JvmStatic
        fun DescriptorName.wrapPublisher(): PublisherWrapper =
            PublisherWrapper(
                PublisherSource(
                    Objects.requireNonNull(value()),
                    PublisherWrapper.defaultMode,
                    this,
                ),
            )

        @JvmStatic
        fun throwIfFailed(value: Any?) {
            // Any value that is not a FailedValue, including null, passes through without effect.
            if (value is FailedValue) {
                throw value.exception
            }
        }

        @JvmStatic
        fun toLongArray(value: Serializable?): LongArray? =
            when (value) {
                is IntArray -> LongArray(value.size) { index -> value[index].toLong() }
                is LongArray -> value
                else -> null
            }

        @JvmStatic
        fun setUniqueSpan(
            builder: SpannableStringBuilder,
            span: Any,
            start: Int,
            end: Int,
        ) {
            for (currentSpan in builder.getSpans(start, end, span::class.java)) {
                // Only spans of the same kind with the exact same range and
                // SPAN_EXCLUSIVE_EXCLUSIVE flags are removed; overlapping or differently flagged
                // spans stay.
                if (builder.getSpanStart(currentSpan) != start ||
                    builder.getSpanEnd(currentSpan) != end ||
                    builder.getSpanFlags(currentSpan) != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ) {
                    continue
                }

                builder.removeSpan(currentSpan)
            }

            // After that removal, at most one span of this kind covers this exact range with these
            // flags.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        @JvmStatic
        fun logDebug(message: String) {
            // Uses a fixed tag, so debug output from here is switched on or off by that one tag.
            if (isLoggable(Log.DEBUG, "SoLoader")) {
                Log.d("SoLoader", message)
            }
        }

        @JvmStatic
        fun logVerbose(
            tag: String,
            message: String,
        ) {
            // The tag goes through isLoggable, so a long tag on API 25 or below is checked by its
            // first 23 characters.
            if (isLoggable(Log.VERBOSE, tag)) {
                Log.v(tag, message)
            }
        }
    }
}
