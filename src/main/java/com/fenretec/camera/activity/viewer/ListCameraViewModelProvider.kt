/*
 * A function object that, each time it is invoked, resolves ListCameraViewModel through Koin's
 * getViewModel on the given ViewModelStoreOwner, passing null for the qualifier and the
 * parameters.
 */
package com.fenretec.camera.activity.viewer

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import viewmodel.ListCameraViewModel

class ListCameraViewModelProvider(
    private val storeOwner: ViewModelStoreOwner,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
) : () -> ListCameraViewModel {
    override fun invoke(): ListCameraViewModel = storeOwner.getViewModel(null, ListCameraViewModel::class, null)
}
