package unnamed

/**
 * 아무 동작도 하지 않는 액션
 */
object NoOpAction : Function0<Unit> {

    /**
     * Shared singleton with no side effects, usable where a callback is required.
     */
    override fun invoke() {
    }
}
