/*
 * Downloads songs from Dropbox on the IntentService worker thread while keeping the service in the
 * foreground with an ongoing notification. onHandleIntent shows the notification, initialises the
 * Dropbox client from the token in AppSettings, builds a DownloadPresenter with this service as
 * its callback, and starts the download. When onPathsReceived gets the downloaded file paths, it
 * has the media scanner index them and asks the presenter to insert the songs. presenter and
 * notificationBuilder are lateinit, so onHandleIntent must set them before either callback runs.
 */
package com.quavitec.bt.newCode.dropbox.sync.download

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.quavitec.bluetooth.AppSettings
import com.quavitec.bluetooth.BTMusicPlayerActivity
import com.quavitec.bluetooth.R
import com.quavitec.bt.dropbox.DropboxClientFactory
import com.quavitec.bt.newCode.data.AppDataProvider

class DownloadService : IntentService("DownloadService"), DownloadContract.DownloadCallback {

    private val notificationId = 501

    private val pendingItems = ArrayList<Any>()

    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var presenter: DownloadPresenter

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val description = getString(R.string.download_notification_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(getString(R.string.download_channel_id),
                getString(R.string.download_notification_channel), importance)
            channel.description = description
// Register the channel with the system; you can't change the importance
// or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(channel)
        }
    }

    private fun showForegroundNotification(){

        // On API 26+ the channel must exist before a notification posted to it can be shown, so it
        // is created before the builder below uses its ID.
        createNotificationChannel()

        val notificationIntent = Intent(this, BTMusicPlayerActivity::class.java)

        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

        notificationBuilder = NotificationCompat.Builder(this, getString(R.string.download_channel_id))
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.msg_download_progress))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSmallIcon(R.drawable.icon)
            .setTicker(getString(R.string.msg_download_started))
            .setContentIntent(pendingIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setProgress(0, 0, true)

        val notification = notificationBuilder.build()

        // The same notificationId is what stopForeground in onFinished removes.
        startForeground(notificationId, notification)
    }

    override fun onPathsReceived(paths: ArrayList<String>) {

        MediaScannerConnection.scanFile(application, paths.toTypedArray(),
            null) { path, _ ->

            paths.remove(path)

            // Each finished scan removes its own path, so insertSongs runs only once, after the
            // last file. With three paths, it runs on the third callback only.
            if (paths.isEmpty()) {

                presenter.insertSongs()
            }
        }
    }

    override fun onFinished(failed: Boolean) {

        // Passing true also removes the ongoing notification, which setAutoCancel(false) and
        // setOngoing(true) keep from being swiped away.
        stopForeground(true)

        presenter.logTagOnly()
    }

    override fun onHandleIntent(intent: Intent?) {

        //start a foreground notification
        showForegroundNotification()

        //create client
        DropboxClientFactory.init(AppSettings.getDropboxToken(this))

        //create presenter
        presenter = DownloadPresenter(DropboxClientFactory.getClient(),
            AppDataProvider(application), this)

        presenter.downloadSongs()
    }
}
