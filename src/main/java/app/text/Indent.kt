package app.text

private object IdentityMapper : ((String) ->  String){
    override operator fun invoke(line: String):String{
        return line
    }
}

/**
 * An empty prefix returns IdentityMapper, so no string concatenation happens per line.
 */
public fun prefixLines(n: String): (String) -> String {
    if(!n.isEmpty()){
        return { line -> n + line}
    }
    else{
        return IdentityMapper
    }
}

/**
 * A blank or all-whitespace line returns its full length.
 */
public fun String.indentWidth(): Int {
    for ((index, character) in this.withIndex()) {
        if(!character.isWhitespace()) {
            return index
        }
    }
    return this.length
}

/**
 * Removes the smallest common indent of the non-blank lines, prefixes every line with [newIndent]
 * and drops the first and the last line if they are blank.
 */
public fun String.replaceIndent(newIndent: String = ""): String {
    val lines = lines()


    // Blank lines are ignored, so they never lower the common indent. Example: "\n  a\n    b\n"
    // gives 2 and the result "a\n  b".
    val minCommonIndent = lines
        .filter { it.isNotBlank() }
        .map { it.indentWidth() }
        .minOrNull() ?: 0

    // Capacity hint only; a wrong estimate does not change the result.
    val resultSizeEstimate = this.length + newIndent.length * lines.size

    val indentAddFunction = prefixLines(newIndent)
    val lastIndex = lines.lastIndex


    return lines
        .mapIndexedNotNull { index, value ->
            if ((index == 0 || index == lastIndex) && value.isBlank()) null
            else indentAddFunction(value.drop(minCommonIndent))
        }
        .joinTo(StringBuilder(resultSizeEstimate), "\n")
        .toString()

}


public fun String.trimIndent(): String {
    return replaceIndent("")
}
