/*
 * Opens a document, or adds data to the one already open, then reports the result through the task
 * manager. If mapAccess is not yet valid, the path is opened; otherwise it is appended. A failure
 * shows an alert with the last message-box text, and a successful append shows that text as a
 * toast. The progress bar is handed to planeTask with a 200 delay and is cleared at the end
 * whatever the outcome.
 */
package ru.jalleto.panandroid.internals

import java.util.TimerTask

import ru.jalleto.panandroid.R

class MapOpenTask(private val mapTaskManager: MapTaskManager, private val openDocumentPath: String): MapRunnableTask() {

    private val progressBarShowTask = object : TimerTask() {
        override fun run() {
            mapTaskManager.setGlobalProgressBar(R.string.progress_open_data, true)
        }
    }

    override fun run() {
        mapTaskManager.planeTask(progressBarShowTask, 200)
        val mapAccess = mapTaskManager.mapAccess
        if (!mapAccess.isValid) {
            // A successful first open shows no message. A failed open alerts only if mapAccess has
            // a message.
            if (!mapAccess.open(openDocumentPath)) {
                mapAccess.lastMessageBoxMessage()?.let {
                    mapTaskManager.showAlertDialogOneButton(
                        R.string.str_alert_erroropen, it, R.string.str_alert_btok
                    )
                }
            }
        } else if (!mapAccess.appendAnyData(openDocumentPath)) {
            mapAccess.lastMessageBoxMessage()?.let {
                mapTaskManager.showAlertDialogOneButton(
                    R.string.str_alert_erroropen, it, R.string.str_alert_btok
                )
            }
        } else {
            mapAccess.lastMessageBoxMessage()?.let {
                mapTaskManager.showToast(it, true)
            }
        }
        // Cancelling stops a show that is still pending, and the next line hides the bar if it was
        // already shown.
        progressBarShowTask.cancel()
        mapTaskManager.setGlobalProgressBar(0, false)
    }
}
