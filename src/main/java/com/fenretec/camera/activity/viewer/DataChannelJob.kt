/*
 * Decodes one JSON text message from the data channel and applies it to the viewer activity; each
 * message carries an "action" name and an "options" payload. The class is itself a suspend
 * function of a coroutine scope, so a caller can launch it directly, and its body moves to the
 * main dispatcher before touching views or activity fields. Camera-info messages write shared
 * state into RotationHolder and activity.camera. Picture and video status messages map a
 * StatusRecord to a snackbar and to the enabled state and icon of the matching capture button.
 */
package com.fenretec.camera.activity.viewer

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.fenretec.camera.R
import com.fenretec.camera.models.Action
import com.fenretec.camera.models.StatusRecord
import handlers.RotationHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles a message received on the data channel and updates the viewer UI on the main thread.
 */
class DataChannelJob(
    private val data: String,
    private val activity: ViewerCameraActivity
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is not used; the work runs entirely inside withContext, so the caller's
     * dispatcher only decides where the job starts.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            // A malformed message is dropped without any UI change. Action.valueOf,
            // StatusRecord.valueOf and toInt throw runtime exceptions (IllegalArgumentException,
            // NumberFormatException), and the ClassCastException on options also lands here;
            // JSONException is caught separately because it is a checked exception.
            try {
                val jsonObject = JSONObject(data)
                val action = Action.valueOf(jsonObject.getString("action"))

                when (action) {
                    Action.ID_CONNECTION_CAMERA_FOR_VIEWER -> {
                        // The options value arrives as a string, for example "7", and is parsed
                        // into the activity's connection id.
                        activity.connectionViewerId = jsonObject.getString("options").toInt()
                    }
                    Action.INFO_CAMERA_TO_VIEWER -> {
                        // Here options must be a nested object. A missing key throws
                        // JSONException, and a plain string throws ClassCastException, so the
                        // whole message is ignored.
                        val myData = jsonObject["options"] as JSONObject
                        // Fields are assigned in order. If a key is missing, the fields before it
                        // keep their new values, the later ones keep their old values, and the
                        // alarm button is still refreshed.
                        try {
                            // A non-numeric string throws NumberFormatException, which is not
                            // caught by the inner try; it reaches the outer catch, so
                            // updateAlarmButton is skipped.
                            RotationHolder.rotation = myData.getString("frameOrientation").toInt()
                            activity.camera.maxZoom = myData.getString("maxZoom").toFloat()
                            // Kotlin's String.toBoolean is true only for "true" in any letter
                            // case. Any other text, such as "1", yields false.
                            activity.camera.typeCamera = myData.getString("typeCamera").toBoolean()
                            activity.camera.currentZoom = myData.getString("currentZoom").toFloat()
                            activity.camera.alarmActive = myData.getString("alarmActive").toBoolean()
                        } catch (e: JSONException) {
                        }
                        // This runs after the block so the alarm button reflects whatever
                        // alarmActive value camera now holds.
                        activity.updateAlarmButton()
                    }
                    Action.TAKE_PICTURE -> {
                        Logger.log("Got msg: %s", jsonObject.getString("options"))
                        // For example, options "SAVE_WS_OK" shows the success text and re-enables
                        // the picture button. An unknown name throws from valueOf and ends the
                        // handling.
                        when (StatusRecord.valueOf(jsonObject.getString("options"))) {
                            StatusRecord.SAVE_WS_OK -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.take_picture_ok),
                                    error = false,
                                    fab = true
                                )
                                activity.setFabEnabled(activity.fabTakePicture, true)
                            }
                            StatusRecord.ERROR, StatusRecord.SAVE_WS_KO -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.take_picture_error),
                                    error = true,
                                    fab = true
                                )
                                activity.setFabEnabled(activity.fabTakePicture, true)
                            }
                            // Intermediate states show a message but leave the button disabled
                            // until a final status arrives.
                            StatusRecord.IN_PROGRESS -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.take_picture_in_progress),
                                    error = false,
                                    fab = false
                                )
                            }
                            StatusRecord.SAVE_WS_IN_PROGRESS -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.take_picture_ws_in_progress),
                                    error = false,
                                    fab = false
                                )
                            }
                            else -> {}
                        }
                    }
                    Action.RECORD_VIDEO -> {
                        Logger.log("Got msg: %s", jsonObject.getString("options"))
                        when (StatusRecord.valueOf(jsonObject.getString("options"))) {
                            // The recording start is confirmed, so the button switches to a red
                            // stop icon. videoRecording is set so the activity knows a recording
                            // is running.
                            StatusRecord.INIT_VIDEO_OK -> {
                                activity.fabRecordVideo.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        activity,
                                        R.drawable.ic_stop_record
                                    )
                                )
                                activity.fabRecordVideo.setImageTintList(
                                    ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                            activity,
                                            android.R.color.holo_red_dark
                                        )
                                    )
                                )

                                activity.videoRecording = true

                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.record_video_in_progress),
                                    error = false,
                                    fab = true
                                )
                                activity.setFabEnabled(activity.fabRecordVideo, true)
                            }
                            StatusRecord.SAVE_WS_OK -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.record_video_ok),
                                    error = false,
                                    fab = true
                                )
                                activity.resetRecordVideoButton()
                            }
                            // The button is disabled while the recording is being saved. It is
                            // re-enabled by the later reset on SAVE_WS_OK or on an error.
                            StatusRecord.PREPARE_VIDEO_RELEASE -> {
                                activity.setFabEnabled(activity.fabRecordVideo, false)
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.record_video_save_in_progress),
                                    error = false,
                                    fab = false
                                )
                            }
                            StatusRecord.ERROR, StatusRecord.SAVE_WS_KO -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.record_video_error),
                                    error = true,
                                    fab = true
                                )
                                // resetRecordVideoButton is shared by the success, error and
                                // already-in-progress cases to bring the button back to its idle
                                // state.
                                activity.resetRecordVideoButton()
                            }
                            StatusRecord.SAVE_WS_IN_PROGRESS -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.record_video_ws_in_progress),
                                    error = false,
                                    fab = false
                                )
                            }
                            // This case is shown as an error snackbar even though the other
                            // recording is still running on the camera side.
                            StatusRecord.ALREADY_PROGRESS -> {
                                activity.showSnackbarMessage(
                                    activity.snackbar,
                                    activity.getString(R.string.record_video_already_progress),
                                    error = true,
                                    fab = true
                                )
                                activity.resetRecordVideoButton()
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            } catch (e: RuntimeException) {
            } catch (e: JSONException) {
            }
        }
    }
}
