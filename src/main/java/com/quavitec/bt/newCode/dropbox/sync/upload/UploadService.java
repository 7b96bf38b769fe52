/*
 * Runs the song uploads in an IntentService worker. onHandleIntent takes the song list from the
 * intent, shows a foreground notification with a progress bar, builds the Dropbox client and a
 * DropboxSync helper, then uploads each song in order. After the uploads it calls updateModifiedOn
 * for the playlists it reads. A failed upload, playlist query or update goes instead to
 * handleError, which deletes the remote data and stops the service. The progress updates read the
 * songs field and the notification builder, so onHandleIntent must set both before uploading.
 */
package com.quavitec.bt.newCode.dropbox.sync.upload;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.quavitec.bluetooth.AppSettings;
import com.quavitec.bluetooth.BTMusicPlayerActivity;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.dropbox.DropboxClientFactory;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.sync.DropboxSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class UploadService extends IntentService {
    private DbxClientV2 dbxClient;
    private AppDataProvider dataManager;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    private DropboxSync syncHelper;
    private final String TAG;
    /**
     * startForeground and every notify share one id, so progress updates replace the foreground
     * notification instead of adding new ones.
     */
    private final int NOTIFICATION_ID;
    private final int retryLimit;
    private final CompositeDisposable disposables;
    /**
     * Reused across intents and refilled by each onHandleIntent; its size sets the progress
     * maximum.
     */
    private final ArrayList<Song> songs;

    /**
     * Notification channels exist only from Android 8.0 (API 26), so older versions skip this and
     * the builder's channel id has no effect there.
     */
    private final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.getString(R.string.upload_channel_id),
                    this.getString(R.string.upload_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(this.getString(R.string.upload_notification_description));
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                Intrinsics.throwNpe();
            }
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * The bar's maximum is the last index, songs.size() - 1, and its progress is the current
     * song's index, so with 5 songs it goes from 0 to 4. With a single song the maximum is 0, so
     * the bar is made indeterminate instead. It throws if startForegroundNotification has not yet
     * set the builder.
     */
    private final void updateProgress(int progress) {
        NotificationCompat.Builder builder = this.notificationBuilder;
        if (builder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("builder");
        }

        builder.setProgress(this.songs.size() - 1, progress, this.songs.size() - 1 == 0);
        NotificationManagerCompat manager = this.notificationManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationManager");
        }

        manager.notify(this.NOTIFICATION_ID, builder.build());
    }

    private final void startForegroundNotification() {
        this.createNotificationChannel();

        Intent openIntent = new Intent(this, BTMusicPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, 0);
        String channelId = this.getString(R.string.upload_channel_id);
        // The notification is ongoing and not auto-cancelled, so it stays up while uploads run;
        // its initial progress uses the same formula as updateProgress.
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, channelId)).setContentTitle(this.getString(R.string.app_name)).setContentText(this.getString(R.string.msg_upload_progress)).setPriority(NotificationCompat.PRIORITY_DEFAULT).setSmallIcon(R.drawable.icon).setTicker(this.getString(R.string.msg_upload_started)).setContentIntent(pendingIntent).setAutoCancel(false).setOngoing(true).setProgress(this.songs.size() - 1, 0, this.songs.size() - 1 == 0);
        Intrinsics.checkExpressionValueIsNotNull(builder, "NotificationCompat.Build\u2026, 0, songs.size - 1 == 0)");
        this.notificationBuilder = builder;

        this.startForeground(this.NOTIFICATION_ID, builder.build());
    }

    /**
     * Uploads run one after another and block the IntentService thread. Each goes from the song's
     * local path to the songs directory plus its name with OVERWRITE, so a song already there is
     * replaced. The progress value comes from indexOf, the first position holding an equal song.
     */
    private final void uploadSongs() {
        Iterator<Song> iterator = this.songs.iterator();

        while (iterator.hasNext()) {
            Song song = iterator.next();

            try {
                this.updateProgress(this.songs.indexOf(song));
                FileInputStream inputStream = new FileInputStream(new File(song.getPath()));
                DbxClientV2 client = this.dbxClient;
                if (client == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mDbxClient");
                }

                // The try-with-resources closes the file stream whether or not the upload throws.
                try (InputStream in = inputStream) {
                    client.files().uploadBuilder(FileRepository.Companion.getSongsDirPath() + "/" + song.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
                }
            } catch (Exception exception) {
                // Any failure, including a missing local file, logs, calls handleError and
                // returns, so the remaining songs and syncPlaylists are skipped.
                Log.e(this.TAG, "Could not upload song " + song.getName(), exception);
                this.handleError();
                return;
            }
        }

        // Playlists are synced only after every song has been uploaded.
        this.syncPlaylists();
    }

    /**
     * ListCollector appends the emitted playlists to list, and the loop calls
     * updateModifiedOn(playlist, true) on each one it finds. The query's subscription is kept in
     * disposables, which onHandleIntent clears once uploadSongs returns.
     */
    private final void syncPlaylists() {
        ArrayList list = new ArrayList();
        this.disposables.add(this.dataManager.getPlaylistStore().getAllPlaylists().subscribe(new ListCollector(list), new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                UploadService.this.handleError();
            }
        }));
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Playlist playlist = (Playlist) iterator.next();
            this.dataManager.getPlaylistStore().updateModifiedOn(playlist, true).subscribe(new Action() {
                @Override
                public final void run() {
                    Log.d(UploadService.this.TAG, "Status updated");
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable error) {
                    Log.e(UploadService.this.TAG, "Could not upload playlist sync status.", error);
                    UploadService.this.handleError();
                }
            });
        }

    }

    /**
     * This deletes remote data through syncHelper, and stops the foreground notification and the
     * service once that delete ends, whether it succeeds or fails. syncHelper is assigned in
     * onHandleIntent before uploadSongs can reach here.
     */
    private final void handleError() {
        Log.d(this.TAG, "HANDLE ERROR");
        DropboxSync helper = this.syncHelper;
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncHelper");
        }

        this.disposables.add(helper.deleteRemoteData().subscribe(new Action() {
            @Override
            public final void run() {
                UploadService.this.stopForeground(true);
                UploadService.this.stopSelf();
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                Log.e(UploadService.this.TAG, "Could not delete the remote data.", error);
                UploadService.this.stopForeground(true);
                UploadService.this.stopSelf();
            }
        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "application");
        this.dataManager = new AppDataProvider(application);
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        Intrinsics.checkExpressionValueIsNotNull(manager, "NotificationManagerCompat.from(this)");
        this.notificationManager = manager;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Reads the same "songsList" key that UploadActivity.startUpload sets.
        ArrayList newSongs = intent.getParcelableArrayListExtra("songsList");
        // The field holds this intent's songs only.
        this.songs.clear();
        this.songs.addAll(newSongs);
        this.startForegroundNotification();
        // The client is set up from the saved access token on every intent, before any upload
        // needs it.
        DropboxClientFactory.init(AppSettings.getAccessToken(this));
        DbxClientV2 client = DropboxClientFactory.getClient();
        Intrinsics.checkExpressionValueIsNotNull(client, "DropboxClientFactory.getClient()");
        this.dbxClient = client;

        AppDataProvider currentDataManager = this.dataManager;
        if (currentDataManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dataManager");
        }

        // syncHelper must exist before uploadSongs runs, because a failed upload reaches
        // handleError, which requires it.
        this.syncHelper = new DropboxSync(client, currentDataManager);
        this.uploadSongs();
        // Disposes every subscription added during this intent, including any started by
        // handleError.
        this.disposables.clear();
        Log.d(this.TAG, "SERVICE END");
        // Passing true removes the notification once this intent's work is done; IntentService
        // stops itself after its last queued intent.
        this.stopForeground(true);
    }

    public UploadService() {
        // The name passed to IntentService names its worker thread.
        super("SomeService");
        this.TAG = "DropboxUploadService";
        this.NOTIFICATION_ID = 500;
        this.retryLimit = 10;
        this.disposables = new CompositeDisposable();
        this.songs = new ArrayList<>();
    }
}
