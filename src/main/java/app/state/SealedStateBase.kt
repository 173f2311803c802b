package app.state

/** The base of the app's state types. */
open class SealedStateBase
