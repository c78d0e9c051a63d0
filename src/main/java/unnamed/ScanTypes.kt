package unnamed

import java.io.File

/** A file that the scan keeps after its folder, extension and size checks. */
data class ScanCandidate(
    val path: String,
    val folderPath: String,
    val mtimeMs: Long,
    val sizeBytes: Long,
    val extension: String,
    val file: File,
)

/** failedPaths are folders that could not be listed; ignoredRoots are the trusted scan roots. */
data class EnumerationResult(
    val files: List<ScanCandidate>,
    val failedPaths: List<String>,
    val ignoredRoots: Set<String>,
)
