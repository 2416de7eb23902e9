/*
 * Converts byte arrays to uppercase hex with two digits per byte and back, and joins string lists;
 * decodeHex rejects odd lengths and non-hex characters via canDecodeToHex.
 */
package com.galvozo.bluetoothscanner.utils

fun ByteArray.toHex() =
    joinToString(separator = "") { "%02X".format(it) }

fun String.decodeHex(): ByteArray? {
    if (length % 2 != 0)
        return null
    if (!canDecodeToHex())
        return null

    val result = chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
    return if (result.isEmpty()) null else result
}

fun String.canDecodeToHex() = if (length % 2 != 0) {
    false
} else "[0-9a-fA-F]+".toRegex().matches(this)

// Joins the non-blank entries with ", "
fun List<String?>.concat(): String? {
    // reduce throws on an empty list; when every entry is blank, the first entry comes back
    // unchanged.
    return reduce { acc, s ->
        when {
            s.isNullOrBlank() -> acc
            acc.isNullOrBlank() -> s
            else -> "$acc, $s"
        }
    }
}
