/*
 * Parses numbers from strings and returns null on bad input. isJavaDoubleLiteral walks the string
 * once by index through sign, mantissa, exponent and suffix, with no regular expression.
 * parseDoubleOrNull calls Double.parseDouble only after that check passes. parseIntOrNull reads an
 * optional sign and base-10 digits and builds the value in the negative range, so it catches
 * overflow without any wider type.
 */
package unnamed

abstract class NumberParsing : StringUtilsBase() {
    companion object {
        /**
         * Checks whether [s] has the shape of a floating-point literal (decimal, hexadecimal,
         * NaN or Infinity, with optional surrounding whitespace and type suffix).
         */
        @JvmStatic
        fun isJavaDoubleLiteral(s: String): Boolean {
            var end = s.length - 1
            var start = 0
            // Characters at or below space, which covers control characters, are skipped at both
            // ends in the same way as String.trim.
            while (start <= end && s[start] <= ' ') {
                start++
            }
            // An empty string, or one made only of whitespace, is rejected.
            if (start > end) {
                return false
            }
            while (end > start && s[end] <= ' ') {
                end--
            }
            // At most one leading sign is allowed, and a lone "+" is rejected by the next check.
            if (s[start] == '+' || s[start] == '-') {
                start++
            }
            if (start > end) {
                return false
            }
            val isHex: Boolean
            if (s[start] == '0') {
                val next = start + 1
                // A bare "0", with or without a sign, is a complete literal.
                if (next > end) {
                    return true
                }
                // 120 is 'x': hexadecimal literal, which needs a binary exponent
                if ((s[next].code or 0x20) == 120) {
                    // Skips the "0x" prefix so that start points at the first hex digit.
                    start += 2
                    var index = start
                    while (index <= end) {
                        val charAt = s[index]
                        // Subtracting and masking to 16 bits turns characters below '0' or 'a'
                        // into large values, so one compare tests each range: the loop stops at
                        // the first character that is not 0-9 or a-f in either case.
                        if (((charAt.code - 48) and 0xffff) >= 10 && (((charAt.code or 0x20) - 97) and 0xffff) >= 6) {
                            break
                        }
                        index++
                    }
                    val hasIntegerDigits = start != index
                    if (index <= end) {
                        val hasFractionDigits: Boolean
                        if (s[index] == '.') {
                            index++
                            var fractionEnd = index
                            while (fractionEnd <= end) {
                                val charAt = s[fractionEnd]
                                if (((charAt.code - 48) and 0xffff) >= 10 && (((charAt.code or 0x20) - 97) and 0xffff) >= 6) {
                                    break
                                }
                                fractionEnd++
                            }
                            hasFractionDigits = index != fractionEnd
                            index = fractionEnd
                        } else {
                            hasFractionDigits = false
                        }
                        // A hex mantissa needs a digit before or after the point, so "0x.p1"
                        // fails; -1 marks failure.
                        start = if (hasIntegerDigits || hasFractionDigits) index else -1
                    } else {
                        start = -1
                    }
                    // Running out of characters here means the required 'p' exponent is missing,
                    // so "0x1A" is rejected.
                    if (start == -1 || start > end) {
                        return false
                    }
                    isHex = true
                } else {
                    isHex = false
                }
            } else {
                isHex = false
            }
            if (!isHex) {
                var index = start
                while (index <= end && ((s[index].code - 48) and 0xffff) < 10) {
                    index++
                }
                val hasIntegerDigits = start != index
                // Digits reaching the end, as in "123", move start past end, and the check below
                // returns true.
                if (index > end) {
                    start = index
                } else {
                    val hasFractionDigits: Boolean
                    if (s[index] == '.') {
                        index++
                        start = index
                        while (start <= end && ((s[start].code - 48) and 0xffff) < 10) {
                            start++
                        }
                        hasFractionDigits = index != start
                    } else {
                        start = index
                        hasFractionDigits = false
                    }
                    // With no digits on either side of the point, only the special names can
                    // match, and they are chosen by how many characters remain: three for "NaN"
                    // and eight for "Infinity", as in "-Infinity" once the sign is skipped.
                    if (!hasIntegerDigits && !hasFractionDigits) {
                        // Without any digits only the special values are accepted
                        val special = if (end == start + 2) {
                            "NaN"
                        } else if (end == start + 7) {
                            "Infinity"
                        } else {
                            null
                        }
                        // The name is accepted only when matchIndex gives back start; start then
                        // moves past end so the literal counts as complete.
                        start = if (special == null || TextChecksKt.matchIndex(s, special, start, false) != start) {
                            -1
                        } else {
                            end + 1
                        }
                    }
                }
                if (start == -1) {
                    return false
                }
                if (start > end) {
                    return true
                }
            }
            var pos = start + 1
            // OR with 0x20 lower-cases ASCII letters, so 'E' and 'e' compare alike.
            val marker = s[start].code or 0x20
            // 112 is 'p' (hex exponent), 101 is 'e'; otherwise only a trailing 'f' (102) or 'd' (100) may follow
            if (marker != (if (isHex) 112 else 101)) {
                // Without an exponent, only one final f or d suffix may follow: "1.5f" passes and
                // "1.5fx" fails.
                return !isHex && (marker == 102 || marker == 100) && pos > end
            }
            // An exponent marker with nothing after it, as in "1e", is rejected.
            if (pos > end) {
                return false
            }
            if (s[pos] == '+' || s[pos] == '-') {
                // Skips both the marker and the exponent sign, and "1e+" alone is rejected.
                pos = start + 2
                if (pos > end) {
                    return false
                }
            }
            while (pos <= end && ((s[pos].code - 48) and 0xffff) < 10) {
                pos++
            }
            // Exponent digits reaching the end, as in "1e5", complete the literal.
            if (pos > end) {
                return true
            }
            // Exactly one final character is allowed after the exponent, and it must be an f or d
            // suffix, as in "1e5d".
            if (pos == end) {
                val suffix = s[pos].code or 0x20
                return suffix == 102 || suffix == 100
            }
            return false
        }

        @JvmStatic
        fun parseDoubleOrNull(str: String): Double? {
            try {
                if (isJavaDoubleLiteral(str)) {
                    // parseDouble runs only on strings that passed the shape check, and the catch
                    // still turns any NumberFormatException into null.
                    return java.lang.Double.parseDouble(str)
                }
            } catch (e: NumberFormatException) {
            }
            return null
        }

        @JvmStatic
        fun parseIntOrNull(str: String): Int? {
            val startIndex: Int
            val length = str.length
            if (length == 0) {
                return null
            }
            val isNegative: Boolean
            // The value is accumulated negatively so that Int.MIN_VALUE fits
            var limit = -Int.MAX_VALUE
            val charAt = str[0]
            // '+' and '-' both sort below '0', so they take this path; any other character below
            // '0', such as a space, returns null.
            if (charAt < '0') {
                startIndex = 1
                if (length == 1) {
                    return null
                }
                when (charAt) {
                    '+' -> isNegative = false
                    '-' -> {
                        // The limit is Int.MIN_VALUE for negatives and -Int.MAX_VALUE for
                        // positives, so only a negative number reaches -2147483648.
                        limit = Int.MIN_VALUE
                        isNegative = true
                    }
                    else -> return null
                }
            } else {
                startIndex = 0
                isNegative = false
            }
            // Int.MIN_VALUE / 36
            var limitBeforeMul = -59652323
            var result = 0
            for (index in startIndex until length) {
                // Character.digit with radix 10 also accepts non-ASCII Unicode decimal digits, and
                // it returns -1 for anything else.
                val digit = Character.digit(str[index].code, 10)
                if (digit < 0) {
                    return null
                }
                // The loose bound is tightened once to limit / 10; falling below it a second time,
                // or below the tightened bound, means the next multiply would overflow.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -59652323) {
                        return null
                    }
                    limitBeforeMul = limit / 10
                    if (result < limitBeforeMul) {
                        return null
                    }
                }
                val shifted = result * 10
                // Guards the subtraction; for a positive value, -214748364 * 10 = -2147483640
                // accepts digit 7 but rejects digit 8, because -2147483639 is the bound.
                if (shifted < limit + digit) {
                    return null
                }
                result = shifted - digit
            }
            // Positive input is negated back, and "-2147483648" keeps Int.MIN_VALUE as it is.
            return if (isNegative) result else -result
        }
    }
}
