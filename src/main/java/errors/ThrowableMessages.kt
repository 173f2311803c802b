package errors

/** The throwable's class and message, for a log line. */
fun Throwable.toLogMessage(): String = "${javaClass.name}: $message"
