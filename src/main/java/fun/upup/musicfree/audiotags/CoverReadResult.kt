/*
 * Pairs a status code with an optional cover; a null native cover read becomes code 4 with no
 * cover.
 */
package `fun`.upup.musicfree.audiotags

class CoverReadResult(
    val errorCode: Int,
    val cover: CoverBytes?,
)
