package com.fenretec.camera.activity.viewer

import android.content.ComponentCallbacks
import api.CameraApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import util.AndroidUtils

/**
 * Resolves the [CameraApi] instance from the Koin scope of the given component.
 */
class ServiceLookup(
    private val callbacks: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> ParametersHolder?)?
) : () -> CameraApi? {

    override fun invoke(): CameraApi? {
        // The qualifier and parameters are ignored; this always resolves the unqualified CameraApi
        // from the component's Koin scope.
        return AndroidUtils.getKoinScope(callbacks).get(CameraApi::class, null, null)
    }
}
