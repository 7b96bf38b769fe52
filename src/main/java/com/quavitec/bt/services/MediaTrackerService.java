/*
 * Watches external audio in MediaStore and, on each change, looks up the most recently added audio
 * file. If that file's name contains an AAC or WMA extension, it posts a notification that opens a
 * web page. onStartCommand registers a ContentObserver whose onChange calls findLatestMedia, and
 * onDestroy unregisters it. The observer field is the state shared between them.
 */
package com.quavitec.bt.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.quavitec.bluetooth.R;

import java.io.File;

public class MediaTrackerService extends Service {
	/**
	 * Pairs a file with the MIME type from the same MediaStore row; onChange reads only the file
	 * name.
	 */
	private class MediaFileInfo {
		private File file;
		private String mimeType;

		public MediaFileInfo(File file, String mimeType) {
			this.file = file;
			this.mimeType = mimeType;
		}
	}

	/**
	 * Set by each onStartCommand and unregistered in onDestroy.
	 */
	private ContentObserver observer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only through startService.
		return null;
	}

	private MediaFileInfo findLatestMedia(Context context, Uri mediaType) {
		// A null projection returns every column, so DATA and MIME_TYPE are both present for
		// getColumnIndexOrThrow.
		String[] projection = null;

		// Newest DATE_ADDED first, so the first row read is the latest addition.
		String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

		Cursor c = context.getContentResolver().query(mediaType, projection,
				null, null, sortOrder);
		MediaFileInfo info = null;

		// An empty result leaves info null, which onChange treats as nothing to do.
		if (c.moveToNext()) {
			String path = c
					.getString(c
							.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

			String mimeType = c
					.getString(c
							.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

			File audio = new File(path);
			info = new MediaFileInfo(audio, mimeType);
		}

		c.close();
		return info;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // With descendants enabled, changes to individual item URIs also fire. The Handler binds
        // to the calling thread, so onChange and its query run there. A later start replaces the
        // observer of the one before.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        getContentResolver().registerContentObserver(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,true,
            observer = new ContentObserver(new Handler()) {
                // Shows a notification when the newest audio file has an unsupported format.
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);

                    MediaFileInfo latest =findLatestMedia(getApplicationContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    if (latest == null) {
                        return;
                    }

					String fileName = latest.file.getName();

					Log.d("new_save_file", "" + fileName);

					// The extension is matched anywhere in the name in all-upper or all-lower
					// case; for example, track.WMA matches.
					if (fileName.contains(".AAC") || fileName.contains(".aac") ||
							fileName.contains(".WMA") || fileName.contains(".wma")) {
						Intent notificationIntent = new Intent();
						notificationIntent.setData(Uri.parse("http://www.google.com"));
						PendingIntent contentIntent = PendingIntent
								.getActivity(getApplicationContext(), 0,
                                        notificationIntent, 0);

						Bitmap bitmap = null;

						String title = "Learn how to convert other music file to BTMusicPlayer supported.";

						Notification notification = new Notification.Builder(
								getApplicationContext())
								.setStyle(
                                        new Notification.BigPictureStyle()
                                                .bigPicture(
                                                        bitmap))
								.setContentTitle(title)
								.setContentText("File Name :" + fileName)
								.setSmallIcon(R.drawable.icon)
								.setContentIntent(contentIntent)
								.setAutoCancel(true).build();

						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						// The fixed id 0 makes each new notification replace the previous one
						// rather than stack.
						notificationManager.notify(0, notification);

					}

                }

                // The superclass forwards this call to onChange(boolean), so URI-specific changes
                // reach the check above too.
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                }
            });


        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again.
        return Service.START_STICKY;
	}
}
