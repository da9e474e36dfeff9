package com.fenretec.camera.activity.gallery

import com.fenretec.camera.R

/**
 * Progress with the failure count, e.g. 3 downloaded of 5 with 1 failed.
 */
fun downloadItemsJob(activity: GalleryMainActivity, downloaded: Int, total: Int, failed: Int) {
    activity.getLoadingTextView().text = activity.getString(R.string.download_progress_failed, downloaded, total, failed)
}

/**
 * Plain progress, e.g. "3/5".
 */
fun downloadItemsDefaultJob(activity: GalleryMainActivity, downloaded: Int, total: Int) {
    activity.getLoadingTextView().text = "$downloaded/$total"
}
