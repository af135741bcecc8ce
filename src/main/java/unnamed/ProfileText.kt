package unnamed

// Text rules of the profile form: the normalisers applied on each edit and the checks for saving.

fun String.capFirst(): String = replaceFirstChar { it.uppercaseChar() }

fun limitLength(max: Int, value: String): String = value.take(max)

/** Single spaces between words, each word capitalised; a trailing space stays so a next word can be typed. */
fun String.formatName(): String = trimStart().replace(Regex("\\s+"), " ").split(' ').joinToString(" ") { it.capFirst() }

fun String.formatColour(): String = trimStart().lowercase().capFirst()

/** Upper case; letters, digits, spaces and hyphens only. */
fun String.formatPlate(): String = uppercase().filter { it.isLetterOrDigit() || it == ' ' || it == '-' }

fun String.isValidName(): Boolean = trim().length >= 2

/** 9 to 15 digits, whatever else it holds (spaces, +, dashes). */
fun String.isValidPhone(): Boolean = count { it.isDigit() } in 9..15

fun String.isValidSeats(): Boolean = (toIntOrNull() ?: 0) >= 1
