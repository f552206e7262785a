/*
 * Finds the last value a stepped walk from start reaches without passing end, by removing the
 * remainder gap from end; remainders stay non-negative for negative inputs.
 */
package app.exceptions

/** Calculates the final element of a bounded arithmetic progression. */
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
        // Example: start 0, end 10, step 3 gives a gap of 1, so the last element is 9.
        step > 0 -> if (start >= end) end else end - modularDifference(end, start, step)
        step < 0 -> if (start <= end) end else end + modularDifference(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
}

internal fun modularDifference(differenceFrom: Int, differenceTo: Int, step: Int): Int =
        positiveModulo(positiveModulo(differenceFrom, step) - positiveModulo(differenceTo, step), step)

internal fun positiveModulo(number: Int, overflowBound: Int): Int {
        val remainder = number % overflowBound
        return if (remainder < 0) remainder + overflowBound else remainder
}
