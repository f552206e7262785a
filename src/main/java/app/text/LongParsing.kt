/*
 * Parses a string into a Long with an optional sign, in any radix checkRadix accepts. It returns
 * null instead of throwing on empty, sign-only, non-digit or overflowing input.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

/**
 * Parse the String as a signed [Long], using radix 10.
 */
public fun String.parseLong(): Long? = parseLongRadix(10)

/**
 * Parse the String as a signed [Long], using the given radix.
 */
public fun String.parseLongRadix(radix: Int): Long? {
    checkRadix(radix)

    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Long

    val firstChar = this[0]
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        start = 1
        when (firstChar) {
            '-' -> {
                isNegative = true
                limit = Long.MIN_VALUE
            }
            '+' -> {
                isNegative = false
                // Caps positive input at -Long.MAX_VALUE so that negating the result cannot
                // overflow.
                limit = -Long.MAX_VALUE
            }
            else -> return null
        }
    } else {
        start = 0
        isNegative = false
        limit = -Long.MAX_VALUE
    }

    // Digits accumulate as a negative number, whose range reaches Long.MIN_VALUE, and the sign is
    // flipped at the end.
    var result = 0L
    var index = start
    while (index < length) {
        val digit = digitOf(this[index++], radix)
        if (digit < 0 || result < limit / radix) return null
        result *= radix
        // E.g. "9223372036854775808" fails here, while "-9223372036854775808" fits exactly at
        // Long.MIN_VALUE.
        if (result < limit + digit) return null
        result -= digit
    }

    return if (isNegative) result else -result
}
