package handlers

object RotationHolder {
    /**
     * Volatile so that a rotation written on one thread is seen by readers on other threads.
     */
    @Volatile
    var rotation: Int = 0
}
