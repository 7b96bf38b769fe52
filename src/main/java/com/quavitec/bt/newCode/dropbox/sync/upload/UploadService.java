package com.quavitec.bt.newCode.dropbox.sync.upload;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ab;
import android.support.v4.app.y;
import android.util.Log;

import b.d.b.f;

import com.dropbox.core.e.b.aq;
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
import java.util.Collection;
import java.util.Iterator;

/**
 * IntentService runs onHandleIntent on its own worker thread, so the blocking uploads in
 * uploadSongs stay off the main thread.
 */
public final class UploadService extends IntentService {
    private com.dropbox.core.e.a_2 dbxClient;
    private AppDataProvider dataManager;
    private y.c_2 notificationBuilder;
    private ab notificationManager;
    private DropboxSync syncHelper;
    private final String TAG;
    private final int NOTIFICATION_ID;
    private final int retryLimit;
    private final a.b.b.b_2 disposables;
    private final ArrayList<Song> songs;

    private final void createNotificationChannel() {
        // Notification channels exist only from API 26, so on older versions no channel is
        // created.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(this.getString(R.string.upload_channel_id),
                    (CharSequence) this.getString(R.string.upload_notification_channel), 4);
            channel.setDescription(this.getString(R.string.upload_notification_description));
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                f.a();
            }
            notificationManager.createNotificationChannel(channel);
        }

    }

    private final void updateProgress(int progress) {
        y.c_2 builder = this.notificationBuilder;
        if (builder == null) {
            f.b("builder");
        }

        // The maximum is songs.size() - 1 and the value is the song's index. With 5 songs the bar
        // runs 0..4. A single song gives a maximum of 0, and the third argument is true only then.
        builder.a(this.songs.size() - 1, progress, this.songs.size() - 1 == 0);
        ab manager = this.notificationManager;
        if (manager == null) {
            f.b("notificationManager");
        }

        int notificationId = this.NOTIFICATION_ID;
        y.c_2 currentBuilder = this.notificationBuilder;
        if (currentBuilder == null) {
            f.b("builder");
        }

        Notification notification = currentBuilder.b();
        manager.a(notificationId, notification);
    }

    private final void startForegroundNotification() {
        this.createNotificationChannel();

        Intent openIntent = new Intent((Context) this, BTMusicPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity((Context) this, 0, openIntent, 0);
        String channelId = this.getString(R.string.upload_channel_id);
        // This uses the same maximum scheme as updateProgress, starting at position 0.
        y.c_2 builder = (new y.c_2((Context) this, channelId)).a((CharSequence) this.getString(R.string.app_name)).b((CharSequence) this.getString(R.string.msg_upload_progress)).b(0).a(R.drawable.icon).c((CharSequence) this.getString(R.string.msg_upload_started)).a(pendingIntent).b(false).a(true).a(this.songs.size() - 1, 0, this.songs.size() - 1 == 0);
        f.a(builder, "NotificationCompat.Build\u2026, 0, songs.size - 1 == 0)");
        this.notificationBuilder = builder;

        y.c_2 currentBuilder = this.notificationBuilder;
        if (currentBuilder == null) {
            f.b("builder");
        }

        Notification notification = currentBuilder.b();
        // updateProgress reuses NOTIFICATION_ID (500) for every progress notification.
        this.startForeground(this.NOTIFICATION_ID, notification);
    }

    private final void uploadSongs() {
        Iterator<Song> iterator = this.songs.iterator();

        while (iterator.hasNext()) {
            Song song = iterator.next();

            try {
                // Progress is the song's position in songs, reported before its upload starts.
                this.updateProgress(this.songs.indexOf(song));
                FileInputStream inputStream = new FileInputStream(new File(song.getPath()));
                com.dropbox.core.e.a_2 client = this.dbxClient;
                if (client == null) {
                    f.b("mDbxClient");
                }

                // The remote path is base directory + "/" + song name, the same path
                // UploadPresenter deletes by. Two songs with the same name map to one remote file.
                client.a().e(FileRepository.Companion.getBaseDirectory() + "/" + song.getName()).a(aq.b).a((InputStream) inputStream);
            } catch (Exception exception) {
                Log.e(this.TAG, "Could not upload song " + song.getName(), (Throwable) exception);
                this.handleError();
            }
        }

        // Playlists are synced only after every song has been attempted.
        this.syncPlaylists();
    }

    private final void syncPlaylists() {
        ArrayList list = new ArrayList();
        // ListCollector appends each emitted playlist list into list, and the loop below reads
        // from it.
        this.disposables.a(this.dataManager.getPlaylistStore().getAllPlaylists().a((a.b.d.d_2) (new ListCollector(list)), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
            @Override
            public final void a(Throwable error) {
                UploadService.this.handleError();
            }
        })));
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Playlist playlist = (Playlist) iterator.next();
            this.dataManager.getPlaylistStore().updateModifiedOn(playlist, true).a((a.b.d.a_2) (new a.b.d.a_2() {
                @Override
                public final void a() {
                    Log.d(UploadService.this.TAG, "Status updated");
                }
            }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
                @Override
                public final void a(Throwable error) {
                    Log.e(UploadService.this.TAG, "Could not upload playlist sync status.", error);
                    UploadService.this.handleError();
                }
            }));
        }

    }

    /**
     * This deletes remote data through syncHelper, and stops the foreground notification and the
     * service once that delete completes. syncHelper is assigned in onHandleIntent before
     * uploadSongs can reach here.
     */
    private final void handleError() {
        Log.d(this.TAG, "HANDLE ERROR");
        a.b.b.b_2 compositeDisposable = this.disposables;
        DropboxSync helper = this.syncHelper;
        if (helper == null) {
            f.b("syncHelper");
        }

        compositeDisposable.a(helper.deleteRemoteData().b(a.b.g.a_2.a()).b((a.b.d.a_2) (new a.b.d.a_2() {
            @Override
            public final void a() {
                UploadService.this.stopForeground(true);
                UploadService.this.stopSelf();
            }
        })));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = this.getApplication();
        f.a(application, "application");
        this.dataManager = new AppDataProvider(application);
        ab manager = ab.a((Context) this);
        f.a(manager, "NotificationManagerCompat.from(this)");
        this.notificationManager = manager;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        f.b(intent, "intent");
        // The key matches the one set in UploadActivity.startUpload.
        ArrayList newSongs = intent.getParcelableArrayListExtra("songsList");
        Collection songsToUpload = (Collection) newSongs;
        // Songs are appended to the field. The shown code never clears it.
        this.songs.addAll(songsToUpload);
        // This must run after songs is filled, because the notification's progress maximum is
        // derived from songs.size().
        this.startForegroundNotification();
        // The client is rebuilt from the stored access token for every handled intent.
        DropboxClientFactory.init(AppSettings.getAccessToken((Context) this));
        com.dropbox.core.e.a_2 client = DropboxClientFactory.getClient();
        f.a(client, "DropboxClientFactory.getClient()");
        this.dbxClient = client;
        com.dropbox.core.e.a_2 currentClient = this.dbxClient;
        if (currentClient == null) {
            f.b("mDbxClient");
        }

        AppDataProvider currentDataManager = this.dataManager;
        if (currentDataManager == null) {
            f.b("dataManager");
        }

        // This must be set before uploadSongs, because handleError depends on syncHelper.
        this.syncHelper = new DropboxSync(currentClient, currentDataManager);
        this.uploadSongs();
        this.disposables.c();
        Log.d(this.TAG, "SERVICE END");
        this.stopForeground(true);
    }

    public UploadService() {
        // The name is passed to IntentService for its worker thread.
        super("SomeService");
        this.TAG = "DropboxUploadService";
        this.NOTIFICATION_ID = 500;
        this.retryLimit = 10;
        this.disposables = new a.b.b.b_2();
        this.songs = new ArrayList<>();
    }
}
