/*
 * A suspend callback over a coroutine scope whose invocation does nothing.
 */
package com.fenretec.camera.activity.viewer

import kotlinx.coroutines.CoroutineScope

class RestartCameraNoOpCoroutine : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
    }
}
