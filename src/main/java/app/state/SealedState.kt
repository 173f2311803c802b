/*
 * Four singleton states under a sealed parent, so a when over them can be exhaustive.
 */
package app.state

sealed class SealedState : SealedStateBase() {

    object IdleState : SealedState()

    object LoadingState : SealedState()

    object SuccessState : SealedState()

    object ErrorState : SealedState()
}
