/*
 * Runs the main player screen: it plays a static queue of playlist songs through songPlayer,
 * applying each song's volume, delay, start point and end point, and fades or cross-fades between
 * songs. Commands come from the on-screen buttons, a full-screen overlay remote, hardware keys,
 * in-app broadcasts carrying a BUTTON number, a bound service paired over Bluetooth, and USB
 * remotes reached through UsbPresenter. Many of these paths end by clicking the main buttons, so
 * the playback rules sit in togglePlayback, playSongAt, loadSong and the click listeners set up in
 * onCreate. A second MediaPlayer plays a separate TOC song on demand. Remote link state is held in
 * bluetoothRemoteConnected and UsbPresenter and drawn by updateRemoteIndicators, which also tints
 * the large song-number dialog. Playlist data is read and written through AppDataProvider with
 * RxJava on the io scheduler, and the results are handled on the main thread.
 */
package com.quavitec.bluetooth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quavitec.bt.billing.BillingHelper;
import com.quavitec.bt.image.ImageLoader;
import com.quavitec.bt.mode.ModeChecker;
import com.quavitec.bt.newCode.BaseActivity;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.SongMapper;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.ui.login.DropBoxLoginActivity;
import com.quavitec.bt.newCode.remote.RemoteActivity;
import com.quavitec.bt.newCode.settings.SettingsActivity;
import com.quavitec.bt.newCode.settings2.RemoteSettings;
import com.quavitec.bt.newCode.timer.TimerDialog;
import com.quavitec.bt.newCode.timer.TimerDisplay;
import com.quavitec.bt.newCode.timer.TimerThread;
import com.quavitec.bt.newCode.ui.allplaylist.AllPlaylistActivity;
import com.quavitec.bt.newCode.ui.playlists.PlaylistFragment;
import com.quavitec.bt.newCode.ui.playlistsong.PlaylistSongFragment;
import com.quavitec.bt.newCode.usb.UsbCallbacks;
import com.quavitec.bt.newCode.usb.UsbCommands;
import com.quavitec.bt.newCode.usb.UsbConnector;
import com.quavitec.bt.newCode.usb.UsbPresenter;
import com.quavitec.bt.newCode.util.ViewUtils;
import com.quavitec.bt.state.NetworkUtils;
import com.quavitec.bt.touch.RepeatClickTouchListener;
import com.quavitec.bt.touch.SeekTouchListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * The activity itself implements the dialog key, preference-change, completion, click, long-click
 * and seek-bar listener interfaces, so the same object is registered on many views, on both
 * dialogs and on songPlayer; the UsbChannelView methods near the end are callbacks through which
 * UsbPresenter reports USB remote events.
 */
public class BTMusicPlayerActivity extends BaseActivity implements OnKeyListener, OnSharedPreferenceChangeListener,
        OnCompletionListener, OnClickListener, OnLongClickListener, OnSeekBarChangeListener,
        UsbCallbacks.UsbChannelView {

    /**
     * Command codes passed from onKeyDown to handleRemoteCommand and matched in
     * dispatchRemoteCommand; they only need to differ from each other and are unrelated to the
     * numbers in the BUTTON extra, which remoteCommandReceiver handles in its own switch.
     */
    private static final int CMD_FORWARD = 1;
    private static final int CMD_PLAY = 2;
    private static final int CMD_PREVIOUS = 3;
    private static final int CMD_NEXT = 4;
    private static final int CMD_VOLUME_DOWN = 5;
    private static final int CMD_VOLUME_UP = 6;
    private static final int CMD_FADE = 7;
    private static final int CMD_REWIND = 8;
    private static final int CMD_VOLUME_DOWN_REPEAT = 9;
    private static final int CMD_VOLUME_UP_REPEAT = 10;
    private static final int CMD_ACTION = 11;
    private static final int CMD_RESTART = 12;

    // True while the Bluetooth remote is connected
    static boolean bluetoothRemoteConnected;
    /**
     * Action of the in-app broadcast accepted by remoteCommandFilter; remoteCommandReceiver reads
     * the pressed button from the BUTTON extra of such a broadcast.
     */
    private final String buttonAction = "BUTTON_WAS_PRESSED";
    /*
     * Song numbers shown to the user are the song index plus one.
     */
    private int currentSongIndex = 0;
    /**
     * Player kept for the TOC song only; it is created in onCreate, moved between idle and playing
     * by the TOC toggles, and released in onDestroy.
     */
    MediaPlayer tocPlayer;

    /**
     * Public and static so other classes can reach the current song player; startCrossFade swaps
     * this reference for the faded-in player, so code must read the field each time instead of
     * keeping its own copy.
     */
    public static MediaPlayer songPlayer;
    /**
     * Cleared by most seek, skip and pause actions; while it is set, togglePlayback resumes at
     * once without the song's start delay, and the remote fade commands are ignored.
     */
    private static Boolean fadeBlocked = false;

    /**
     * Starting value for costumeSongVolSeek in onCreate: the bar progress is this value times ten,
     * rounded, so 1 gives 10, the bar maximum.
     */
    private static float songVolumeScale = 1;

    /**
     * largeTextDialog shows the song number full screen and overlayDialog holds the on-screen
     * remote; both send their key events to onKey and are rebuilt in onConfigurationChanged.
     */
    Dialog largeTextDialog, overlayDialog;
    /**
     * Views inside overlayDialog; initOverlayViews finds and wires them again each time that
     * dialog's layout is set.
     */
    ImageView closeOverlayButton, volumeUpButton, volumeDownButton, centerButton, leftButton, rightButton,
            remoteFadeButton, remoteCrossFadeButton;
    private TextView songTitle;
    private TextView songNumberLabel;
    private ImageButton playButton;
    private ImageButton fadeButton;
    private ImageButton forwardButton;
    private ImageButton backwardButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton playlistButton;
    private TextView totalDurationLabel;
    private TextView currentDurationLabel;
    private TextView systemVolumeLabel;
    private TextView costumeVolumeLabel;
    private SeekBar songProgressBar;
    /**
     * Per-song volume on a 0 to 10 scale; a change made by the user is stored on the current song
     * and its playlist.
     */
    private SeekBar costumeSongVolSeek;
    /**
     * Music stream volume; its maximum comes from AudioManager in onCreate.
     */
    private SeekBar systemSongVolSeek;
    private ImageButton remoteOnButton;
    private ImageButton songNumberButton;
    private ImageButton fadeSelectButton;
    private ImageButton howToButton;
    private ImageButton wakeButton;
    public Button tocButton;
    /**
     * The activity itself, assigned in onCreate; the alert dialogs built with it need an activity
     * context rather than the application context.
     */
    private Context appContext;
    /**
     * An AppSettings instance used here only for formatTime, getProgressPercentage and
     * progressToTimer.
     */
    private AppSettings timeFormatter;
    private PlaybackController playbackController;
    private BluetoothAdapter bluetoothAdapter;
    AudioManager audioManager;
    /***
     * Dialog Variables
     */
    private ImageView largeImageView;
    private TextView largeTextName, mediumNextText, largeTextView;
    private TextView overlayLargeTextName, overlayMediumNext;

    /**
     * noBtErrorIcon sits in the large text dialog and is shown or hidden by
     * updateRemoteIndicators.
     */
    private ImageView playPauseIcon, noBtErrorIcon;
    /**
     * Static, so the loaded songs outlive a recreated activity; the song at index i is shown to
     * the user as number i + 1. applyPlaylist and loadPlaylistSongs replace its whole content.
     */
    private static ArrayList<CompleteSong> songQueue = new ArrayList<>();
    /**
     * Filled with the adapter name and address by checkBluetoothState when Bluetooth is enabled.
     */
    public String connectionInfo;
    LinearLayout.LayoutParams layoutParams;
    int initialVolume;
    private Handler seekHandler = new Handler();
    /**
     * Seek steps in milliseconds. Both start at 5000, but the touch listeners, the overlay long
     * presses and the remote seek commands set them to 500, after which the forwardButton and
     * backwardButton click listeners use 500 as well.
     */
    private int forwardStepMs = 5000;
    private int rewindStepMs = 5000;
    private String currentSongTitle;
    BluetoothConnector bluetoothConnector;
    String nextSongTitle;
    ContentResolver contentResolver;
    private SharedPreferences prefs;
    /**
     * Static last accepted music stream level; setVolumeLevel updates it only when the new level
     * is in range, so every +1 or -1 step is taken from the last level that was accepted.
     */
    private static int currentVolume;
    private static int savedVolume;
    /**
     * Set from the current song in updateLargeTextDisplay to pick the play or pause icon;
     * togglePlayback also sets it before starting the first song.
     */
    private boolean autoPlay = true;
    private ArduinoService arduinoService;
    private EmulatorView emulatorView;
    /**
     * Request code for the Bluetooth device picker; onActivityResult stores the returned address
     * under lastDeviceKey and connects to it.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    BillingHelper billingHelper;
    MediaButtonIntentReceiver mediaButtonReceiver;

    /**
     * MessageHandler handed to BluetoothConnector, so connection state changes reach this activity
     * on the main thread.
     */
    private Handler connectionHandler;

    private final int levelTen = 10;
    private final int levelZero = 0;
    private final int levelTwo = 2;
    private final int levelThree = 3;
    /**
     * Preference key for the address of the last chosen Bluetooth remote, read back by
     * reconnectLastDevice.
     */
    private final String lastDeviceKey = "lastBtDevice";
    /**
     * Preference key for the fade speed index 0, 1 or 2 picked in the fade dialog;
     * createFadeAnimator turns it into a duration.
     */
    private final String fadeIntervalKey = "fadeInterval";
    private final String appIndexUri = "android-app://com.quavitec.bt/http/host/path";

    /**
     * Set on a confirmed exit and in onDestroy; it stops Bluetooth reconnect attempts and makes
     * onPause finish the activity.
     */
    public boolean exiting = false;
    public boolean started = false;
    boolean ready = false;
    String lastMessage = "";
    boolean resumed = false;
    boolean connecting = false;
    /**
     * True from the start to the end or cancel of a cross-fade; startCrossFade returns at once
     * while it is set, so two cross-fades never overlap.
     */
    boolean crossFading;
    boolean bound = false;
    /**
     * Main-thread handler that runs the repeating bluetoothReconnector.
     */
    Handler mainHandler = new Handler();

    /**
     * Choices shown in the fade dialog; the checked index 0, 1 or 2 is stored and maps to 6000,
     * 4000 and 2000 ms in createFadeAnimator.
     */
    List<String> fadeLabels = new ArrayList<String>() {
        {
            add("SLOW");
            add("MEDIUM");
            add("FAST");
        }
    };
    /**
     * One value per entry of fadeLabels, in the same order.
     */
    List<Integer> fadeDelays = new ArrayList<Integer>() {
        {
            add(800);
            add(500);
            add(200);
        }
    };

    /** PLAYLIST HANDLING **/

    String currentSongKey = "";
    /**
     * togglePlayback compares currentSongKey with this key, ignoring case; when they differ it
     * starts the queue from song 0 with playback forced.
     */
    String pendingSongKey = "";
    // Set when the next loaded song has to start playing
    boolean playPending = false;
    /**
     * Preference key under which playSongAt records the requested index before the song is loaded.
     */
    private static final String KEY_CURRENT_PLAYING_SONG_INDEX = "PREF_CURRENT_PLAYING_SONG_INDEX";

    /**
     * Playlist that songQueue belongs to; it is null until loadPlaylistSongs or applyPlaylist sets
     * it, and loadPlaylistSongs picks its query on that.
     */
    public Playlist currentPlaylist;

    /**
     * Posted on seekHandler by scheduleProgressUpdate and reposted by itself every 100 ms, so it
     * keeps running until removeProgressUpdates or a drag on the progress bar removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = songPlayer.getDuration();
            long currentDuration = songPlayer.getCurrentPosition();
            // The total label shows the remaining time
            totalDurationLabel.setText(timeFormatter.formatTime(totalDuration - currentDuration));
            currentDurationLabel.setText(timeFormatter.formatTime(currentDuration));
            // getProgressPercentage turns position and duration into the bar value; the bar
            // maximum is set to 100 whenever a song loads. Example: 60000 ms of 180000 ms gives
            // the labels 60000 ms played and 120000 ms remaining.
            int progress = timeFormatter.getProgressPercentage(currentDuration, totalDuration);
            songProgressBar.setProgress(progress);
            // Skip to the next song once the end point of the current song is reached
            if (currentSongIndex >= 0 && songQueue.size() > currentSongIndex
                    && currentDuration >= songQueue.get(currentSongIndex).getEnd()) {
                // Example: a song whose end value is 120000 moves on once the position reaches
                // 120000 ms, before the file ends; after the last song the next button wraps to
                // song 0.
                nextButton.callOnClick();
            }
            // Rescheduling also after a skip keeps the labels and bar following the newly loaded
            // song.
            scheduleProgressUpdate();
        }
    };

    /**
     * Accepts only broadcasts whose action is buttonAction; onCreate registers it as not exported
     * on Android 13 and later.
     */
    private IntentFilter remoteCommandFilter = new IntentFilter(buttonAction);

    /**
     * Tries the saved Bluetooth remote every 5 seconds until exiting is set; MessageHandler starts
     * it after a lost link and removes it once connected, and onStop removes it as well.
     */
    public Runnable bluetoothReconnector = new Runnable() {
        @Override
        public void run() {
            reconnectLastDevice();
            if (!exiting) {
                mainHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Remote Connection Code
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs on the main thread after the bindService call in initBluetoothService; the service
        // goes to emulatorView, and the partial CPU wake lock keeps the CPU running until
        // releaseRemoteConnection frees it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ArduinoService.ServiceBinder binder = (ArduinoService.ServiceBinder) service;
            arduinoService = binder.getService();
            emulatorView.setService(arduinoService);

            if (!cpuWakeLock.isHeld()) {
                cpuWakeLock.acquire();
            }
        }

        // Called when the bound service is lost; stops the Bluetooth connector and drops the CPU
        // wake lock.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            releaseRemoteConnection();
        }
    };

    /**
     * Handles in-app button broadcasts: the BUTTON extra holds a number from 1 to 10 that selects
     * an action, mostly by clicking one of the main buttons and flashing an icon on the large text
     * dialog.
     */
    private BroadcastReceiver remoteCommandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            // With the screen off, the press only turns the screen on through screenWakeLock and
            // is otherwise dropped; onResume later releases that lock.
            if (!powerManager.isScreenOn()) {
                acquireScreenWakeLock();
                return;
            }
            /**
             * Code to reset the timer if it is active
             */
            resetTimer();

            if (intent != null) {
                if (intent.getStringExtra("BUTTON") != null && !intent.getStringExtra("BUTTON").equals("")) {
                    if (intent.getStringExtra("BUTTON").length() > 0) {
                        // The extra is parsed as a decimal number, so "3" selects case 3; numbers
                        // outside 1 to 10 match no case and do nothing.
                        Integer button = Integer.valueOf(intent.getStringExtra("BUTTON"));
                        switch (button) {
                            case 1:
                                playButton.callOnClick();
                                // Checked after the toggle: position 0 means nothing has started
                                // yet, so the play icon shows; otherwise the icon follows the new
                                // state, play when it now plays and pause when it is now paused.
                                if (songPlayer.getCurrentPosition() <= 0) {
                                    showOverlayIcon(true, R.drawable.x_play, "");
                                } else {
                                    showOverlayIcon(true, songPlayer.isPlaying() ? R.drawable.x_play : R.drawable.x_pause, "");
                                }
                                break;
                            case 2:
                                nextButton.callOnClick();
                                showOverlayIcon(true, R.drawable.x_next, "");

                                break;
                            case 3:
                                previousButton.callOnClick();
                                showOverlayIcon(true, R.drawable.x_prev, "");
                                break;
                            case 4:
                                // Ignored while fadeBlocked; otherwise a paused player is started
                                // by the fade button and a playing one fades out.
                                if (!fadeBlocked) {
                                    if (!songPlayer.isPlaying())
                                        showOverlayIcon(true, R.drawable.x_play, "");
                                    else
                                        showOverlayIcon(true, R.drawable.x_fade, "");
                                    fadeButton.callOnClick();
                                }
                                break;
                            case 5:
                                // Case 5 raises and case 6 lowers the stream volume by one step;
                                // setVolumeLevel rejects levels outside the allowed range.
                                setVolumeLevel(currentVolume + 1);
                                break;
                            case 6:
                                setVolumeLevel(currentVolume - 1);
                                break;
                            case 7:
                                showOverlayIcon(true, R.drawable.img_btn_backward_pressed, "");
                                fadeBlocked = false;
                                // Uses a 500 ms step, which then also applies to later
                                // backwardButton clicks. Example: at 300 ms, 300 minus 500 is
                                // negative, so the seek goes to 0.
                                rewindStepMs = 500;
                                int pos = songPlayer.getCurrentPosition();
                                if (pos - rewindStepMs >= 0) {
                                    songPlayer.seekTo(pos - rewindStepMs);
                                } else {
                                    songPlayer.seekTo(0);
                                }
                                break;
                            case 8:
                                showOverlayIcon(true, R.drawable.img_btn_forward_pressed, "");
                                fadeBlocked = false;
                                // Forward 500 ms, clamped to the end: at 179800 ms of a 180000 ms
                                // song, 180300 is past the duration, so the seek goes to 180000.
                                forwardStepMs = 500;
                                int position = songPlayer.getCurrentPosition();
                                if (position + forwardStepMs <= songPlayer.getDuration()) {
                                    songPlayer.seekTo(position + forwardStepMs);
                                } else {
                                    songPlayer.seekTo(songPlayer.getDuration());
                                }

                                break;
                            case 9:
                                showOverlayIcon(true, R.drawable.x_toc, "");
                                // Same toggle as toggleTocSong: an empty stored path only shows a
                                // toast, a TOC song that is playing is stopped, and otherwise the
                                // song is prepared and started.
                                String tocSong = AppSettings.getTocSongPath(appContext);

                                try {
                                    if(Objects.equals(tocSong, ""))
                                        Toast.makeText(BTMusicPlayerActivity.this, "Please set TOC song", Toast.LENGTH_SHORT).show();
                                    else if (tocPlayer.isPlaying()) {
                                        tocPlayer.stop();
                                        tocPlayer.reset();
                                    } else {
                                        // setDataSource is only valid on a player in the idle
                                        // state, which the stop and reset on completion or on a
                                        // second toggle bring it back to.
                                        tocPlayer.setDataSource(tocSong);
                                        tocPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        // prepareAsync reports through the player's event handler
                                        // on the main looper after this receiver returns, so the
                                        // listener set on the next lines still catches it.
                                        tocPlayer.prepareAsync();
                                        tocPlayer.setOnPreparedListener(new OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                tocPlayer.start();
                                                // A stored -1 is read as no setting and gives the
                                                // default level 8, played at 8/10, that is 0.8 of
                                                // full volume on both channels.
                                                int vol = AppSettings.getInt(BTMusicPlayerActivity.this, "TOC_VOLUME");
                                                if (vol == -1)
                                                    vol = 8;
                                                tocPlayer.setVolume(vol / 10f, vol / 10f);
                                            }
                                        });

                                        tocPlayer.setOnCompletionListener(new OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                tocPlayer.stop();
                                                tocPlayer.reset();
                                            }
                                        });
                                    }


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 10:
                                // Case 10 long-clicks the fade button, which onLongClick turns
                                // into a cross-fade.
                                fadeButton.performLongClick();
                                break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Connected in onStart and disconnected in onStop, where the app indexing view action is
     * ended.
     */
    private GoogleApiClient googleApiClient;
    private PowerManager powerManager;
    /**
     * cpuWakeLock is the partial lock held while the remote service is bound; screenWakeLock turns
     * the screen on for a remote press and is released in onResume.
     */
    private PowerManager.WakeLock cpuWakeLock, screenWakeLock;
    // Remote key presses go through the purchase check
    private boolean remoteMode = true;
    private boolean remoteReady = false;
    /**
     * Created from ViewModelProviders near the end of onCreate; updateWindowBackground checks it
     * for null, while the other users expect it to be set.
     */
    private UsbPresenter usbPresenter;
    /**
     * Press-button dialog shown during USB pairing; it is closed when pairing succeeds, when a
     * remote disconnects, or by its Cancel button.
     */
    private AlertDialog remoteAlertDialog;

    private Vibrator vibrator;
    /**
     * Runs held volume changes: each pending runnable moves the level by one step per second.
     */
    Handler volumeHandler = new Handler();
    /**
     * Example: from level 12 with a stream maximum of 15 it runs three times, reaching 13, 14 and
     * 15, and then stops rescheduling.
     */
    private Runnable volumeUpRunnable = new Runnable(){

        @Override
        public void run() {
            volumeUpRepeat();

            if (currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) { // keep raising the volume while below the limit
                scheduleVolumeUp();
            }
        }
    };

    /**
     * Lowers the level one step per second and stops rescheduling once the level reaches 0.
     */
    private Runnable volumeDownRunnable = new Runnable(){

        @Override
        public void run() {
            volumeDownRepeat();

            if (currentVolume > 0) { // keep lowering the volume while above zero
                scheduleVolumeDown();
            }
        }
    };
    boolean restored = false;

    /**
     * Answers isPurchased, which gates the remote key commands and hides one popup menu item.
     */
    private ModeChecker modeChecker;
    /**
     * Both animators are kept so cancelFadeAnimators can stop a running fade or cross-fade before
     * another song is loaded.
     */
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator crossFadeAnimator;
    /**
     * Created by showTimerDialog and null until then, which resetTimer, onBackPressed and
     * onConfigurationChanged check.
     */
    private TimerDisplay timerLayout;
    private TimerThread timerController;
    /**
     * Mirrors the persisted PREF_IS_SN_BUTTON_CLICKED flag; while false, neither the large number
     * display nor the icon flashes are shown.
     */
    private boolean songNumberSelected;
    /**
     * Index checked in the fade dialog, loaded from fadeIntervalKey with 1 as the default.
     */
    private int fadeIndex;
    /**
     * Passed as the silent flag when onResume and onConfigurationChanged refresh the large text,
     * so an empty queue shows no toast there.
     */
    private boolean silentRefresh = true;

    /**
     * Access to songs, playlist entries and playlists; every call in this class subscribes on the
     * io scheduler and observes on the main thread.
     */
    private AppDataProvider dataRepository;

    /**
     * Called early in onCreate, before any playlist load reads dataRepository.
     */
    private void initRepository() {
        dataRepository = new AppDataProvider(getApplication());
    }


    /**
     * Creates the full-screen dialog once, then on every call sets its layout again and finds its
     * views anew, which lets onConfigurationChanged refresh it; keys pressed while it is open go
     * to onKey, and a tap on the number or the image closes it.
     */
    private void setupLargeTextDialog() {

        if (largeTextDialog == null) {
            largeTextDialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
            largeTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        largeTextDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        largeTextDialog.setOnKeyListener(this);

        largeTextDialog.setContentView(R.layout.large_text_layout);
        largeTextDialog.setCanceledOnTouchOutside(true);
        largeTextView = (TextView) largeTextDialog.findViewById(R.id.large_text);
        largeTextName = (TextView) largeTextDialog.findViewById(R.id.large_text_name);
        mediumNextText = (TextView) largeTextDialog.findViewById(R.id.medium_next);
        noBtErrorIcon = (ImageView) largeTextDialog.findViewById(R.id.ib_no_bt_error);
        playPauseIcon = (ImageView) largeTextDialog.findViewById(R.id.img_play_pause);
        largeImageView = (ImageView) largeTextDialog.findViewById(R.id.large_image);


        largeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                largeTextDialog.dismiss();
            }
        });

        largeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                largeTextDialog.dismiss();
            }
        });

        largeTextName.requestFocus();
    }

    /**
     * Hands TimerDisplay the timer groups of the main layout, the large text dialog and the
     * overlay, so the countdown appears in all three, then shows a TimerDialog attached to the
     * TimerThread instance.
     */
    private void showTimerDialog() {
        timerLayout = new TimerDisplay(this, findViewById(R.id.layout_timer),
                largeTextDialog.findViewById(R.id.layout_timer), overlayDialog.findViewById(R.id.layout_timer));
        timerController = TimerThread.getInstance(timerLayout);
        TimerDialog timerFragment = new TimerDialog();
        timerFragment.attach(timerController, timerLayout);
        timerFragment.show(getFragmentManager(), "Timer");

    }

    /**
     * Wires the second remote, both vibrate buttons and the upload and download buttons to
     * onClick, and both remote buttons to onLongClick; the first remote button gets its click
     * listener in onCreate.
     */
    private void bindRemoteButtons() {
        findViewById(R.id.sec_remote_on).setOnClickListener(this);
        findViewById(R.id.vibrate_first).setOnClickListener(this);
        findViewById(R.id.vibrate_second).setOnClickListener(this);

        findViewById(R.id.remote_on).setOnLongClickListener(this);
        findViewById(R.id.sec_remote_on).setOnLongClickListener(this);
        findViewById(R.id.btndownload).setOnClickListener(this);
        findViewById(R.id.btnupload).setOnClickListener(this);
    }

    /**
     * Called for every in-app button broadcast: a running timer whose reset-on-press flag is set
     * has the flag cleared and is unpaused, so only the first press after arming does this.
     */
    private void resetTimer(){

        if (timerController != null && timerController.isRunning() && timerController.isResetOnPress()) {
            timerController.setResetOnPress(false);
            timerController.setPaused(false);
        }
    }

    /**
     * Loads all songs off the main thread, then on the main thread lists them by base name, sorted
     * by name ignoring case; picking one stores its path and full name as the TOC song. Load
     * errors are dropped without a message.
     */
    private void showTocPicker() {
        dataRepository.getRepository().getAllSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {

                    final AlertDialog tocDialog;
                    if (!songs.isEmpty()) {
                        // Sorting the same list that the click handler reads keeps item i pointing
                        // at songs.get(i).
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song lhs, Song rhs) {
                                return lhs.getName().compareToIgnoreCase(rhs.getName());
                            }
                        });
                        CharSequence[] items = new CharSequence[songs.size()];
                        for (int i = 0; i < songs.size(); i++) {
                            items[i] = SongMapper.INSTANCE.extractBaseName(songs.get(i).getName());
                        }

                        AlertDialog.Builder tocDialogBuilder = new AlertDialog.Builder(BTMusicPlayerActivity.this);
                        tocDialogBuilder.setTitle(getString(R.string.label_select_toc));

                        tocDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String songTitle = SongMapper.INSTANCE.extractBaseName(songs.get(i).getName());
                                AppSettings.setTocSongPath(appContext, songs.get(i).getPath());
                                AppSettings.setTocSongTitle(appContext, songs.get(i).getName());
                                tocButton.setText(String.format("TOC : %s", songTitle));
                                dialogInterface.dismiss();
                            }
                        });

                        tocDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        tocDialog = tocDialogBuilder.create();
                    } else {
                        AlertDialog.Builder noSongsDialogBuilder = new AlertDialog.Builder(BTMusicPlayerActivity.this);
                        noSongsDialogBuilder.setMessage("No audio files were found on your device")
                                .setTitle("TOC");

                        noSongsDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        tocDialog = noSongsDialogBuilder.create();

                    }
                    tocDialog.show();

                }, error -> {
                });
    }

    /**
     * Stores an empty path and title, which the TOC toggles treat as unset, and stops a TOC song
     * that is playing.
     */
    private void clearToc() {
        AppSettings.setTocSongPath(appContext, "");
        AppSettings.setTocSongTitle(appContext, "");
        tocButton.setText(R.string.toc_colon);

        if (tocPlayer != null && tocPlayer.isPlaying()) {
            tocPlayer.stop();
            tocPlayer.reset();
        }
    }

    /**
     * Levels 1 to 10 are list positions 0 to 9, so the stored level 8, also the default after -1,
     * preselects position 7; Save stores the checked position plus one and applies level / 10 to
     * tocPlayer.
     */
    private void showTocVolumeDialog() {
        int level = AppSettings.getInt(this, "TOC_VOLUME");
        if (level == -1)
            level = 8;

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle("TOC song volume");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        String[] tocVolumeLevels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        builder.setSingleChoiceItems(tocVolumeLevels, level - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ListView lw = ((AlertDialog) dialog).getListView();
                int checkedItem = lw.getCheckedItemPosition() + 1;
                AppSettings.putInt(appContext, "TOC_VOLUME", checkedItem);
                int vol = AppSettings.getInt(appContext, "TOC_VOLUME");
                tocPlayer.setVolume(vol / 10f, vol / 10f);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Pauses a playing song, resumes a faded one at once, or starts a paused one; a song still at
     * position 0 waits for its delay and is then moved to its start point. The two starting
     * branches reapply currentVolume and end with the pause icon, while pausing returns early with
     * the play icon.
     */
    private void togglePlayback() {
        boolean songAvailableInPlaylist = currentSongKey.equalsIgnoreCase(pendingSongKey);
        if (songAvailableInPlaylist) {
            if (songQueue.size() <= 0) {
                showSelectSongMessage();
            } else if (songPlayer != null) {
                if (songPlayer.isPlaying()) {
                    songPlayer.pause();
                    playButton.setImageResource(R.drawable.play);
                    if (fadeBlocked)
                        fadeBlocked = false;
                    setVolumeLevel(currentVolume);
                    return;

                } else if (fadeBlocked) {
                    fadeBlocked = false;
                    setVolumeLevel(currentVolume);

                    songPlayer.start();

                } else {

                    setVolumeLevel(currentVolume);

                    // Example: a song with delay 2000 and start 15000 begins 2 seconds after the
                    // press and is then moved to 15 s; an index past the end of the queue leaves
                    // the delay at 0.
                    long delay = 0;
                    if (songQueue.size() > currentSongIndex) {
                        delay = songQueue.get(currentSongIndex).getDelay();
                    }

                    if (songPlayer.getCurrentPosition() == 0) {
                        updateWindowBackground(true);

                        // The start point is applied inside the delayed task, right after start;
                        // any failure of that seek is ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                songPlayer.start();
                                try {
                                    songPlayer.seekTo((int) songQueue.get(currentSongIndex).getStart());
                                } catch (Exception ex) {
                                }
                            }
                        }, delay);
                    } else {
                        songPlayer.start();
                    }

                }
                playButton.setImageResource(R.drawable.pause);

            }
        } else {
            // The pending flag makes playSongAt start song 0 whatever that song's own auto-play
            // setting is.
            playPending = true;
            autoPlay = true;

            playSongAt(0);
        }
    }

    /**
     * Builds a 0-to-1 animator whose length follows the stored fade speed: 0 gives 6000 ms, 2
     * gives 2000 ms, and 1 or any other value gives 4000 ms. Callers add their own listeners and
     * map the animated value to volumes.
     */
    private ValueAnimator createFadeAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        int fadeDuration = prefs.getInt(fadeIntervalKey, 1);
        long duration;
        switch (fadeDuration) {
            case 0:
                duration = 6000;
                break;
            case 2:
                duration = 2000;
                break;
            case 1:
            default:
                duration = 4000;
                break;
        }
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Cancelling runs each animator's cancel listener, which restores the fade button and removes
     * the listeners, so its end handler cannot move to another song; playSongAt calls this before
     * loading.
     */
    private void cancelFadeAnimators() {
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        if (crossFadeAnimator != null && crossFadeAnimator.isRunning()) {
            crossFadeAnimator.cancel();
        }
    }

    /**
     * Drops both remote links before a remote type change: disconnectRemote stops Bluetooth and
     * marks the first remote red, then the USB presenter disconnects.
     */
    private void resetRemoteState() {
        disconnectRemote();
        usbPresenter.disconnect();
    }

    /**
     * The screen lock is built with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on;
     * onResume releases it.
     */
    private void acquireScreenWakeLock() {
        screenWakeLock.acquire();
    }

    /**
     * Stops the repeating progressUpdater; onDestroy calls it so the updater no longer reads the
     * released player.
     */
    private void removeProgressUpdates() {
        seekHandler.removeCallbacks(progressUpdater);
    }

    private void clearLargeImage() {
        largeImageView.setImageDrawable(null);
    }

    /**
     * Attempt to reconnect the last device that was used to connect to the remote.
     */
    private void reconnectLastDevice() {
        // Does nothing when exiting or when no address is stored; otherwise BluetoothConnector is
        // asked to connect to the saved address and the outcome arrives later through
        // MessageHandler. Exceptions are printed, so a repeating caller can simply try again.
        if (!exiting) {
            String lastDevice = prefs.getString(lastDeviceKey, "");
            if (!lastDevice.equals("")) {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(lastDevice);
                try {
                    bluetoothConnector.connect(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the CPU wake lock only when it is held, because releasing a lock that is not held
     * throws.
     */
    private void releaseRemoteConnection() {
        if (bluetoothConnector != null) {
            bluetoothConnector.stop();
        }

        if (cpuWakeLock.isHeld()) {
            cpuWakeLock.release();
        }
    }

    /**
     * Scans the attached USB devices for one whose interfaces pass hasMatchingEndpoint; an empty
     * device list gives false.
     */
    private boolean isUsbRemoteAttached() {
        boolean remoteAttached = false;
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (!deviceList.isEmpty()) {
            for (Map.Entry<String, UsbDevice> device : deviceList.entrySet()) {
                if (hasMatchingEndpoint(device.getValue())) {
                    remoteAttached = true;
                    break;
                }
            }
        }

        return remoteAttached;
    }

    /**
     * In USB mode the first label names the first remote, and the second remote layout and both
     * vibrate buttons are shown; in Bluetooth mode those views are hidden.
     */
    private void updateRemoteLabels() {
        boolean usbRemote = RemoteSettings.isUsbRemote(this);

        ViewUtils.setTextOrHide(this, R.id.lbl_remote, getString(usbRemote ? R.string.first : R.string.remote), false);
        findViewById(R.id.sec_remote_layout).setVisibility(usbRemote ? View.VISIBLE : View.GONE);

        findViewById(R.id.vibrate_first)
                .setVisibility(usbRemote ? View.VISIBLE : View.GONE);

        findViewById(R.id.vibrate_second)
                .setVisibility(usbRemote ? View.VISIBLE : View.GONE);

    }

    /**
     * Prepare the service to send commands.
     */
    private void initBluetoothService() {
        // Must run before reconnectRemote in onCreate, since reconnectLastDevice uses
        // bluetoothConnector; the emulator view gets the bound service later, in
        // onServiceConnected.
        emulatorView = new EmulatorView(this, true);
        emulatorView.initialize(null);
        connectionHandler = new MessageHandler(this);
        bluetoothConnector = new BluetoothConnector(this, connectionHandler, emulatorView);

        Intent serviceIntent = new Intent(this, ArduinoService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Shows the given warning for one channel: agreeing starts USB pairing on that channel and
     * opens the press-button dialog, while cancelling stores connection type false for that
     * channel.
     */
    private void showHighPowerDialog(int message, final int channel) {

        new AlertDialog.Builder(appContext)
                .setCancelable(true)
                .setMessage(message)
                .setTitle(R.string.caution)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usbPresenter.startPairing(channel);
                        dialog.dismiss();
                        showPressButtonDialog(channel);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemoteSettings.setConnectionType(BTMusicPlayerActivity.this, false, channel);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Deletes the song record through the repository off the main thread, then reloads songQueue
     * through loadPlaylistSongs.
     */
    private void deleteSong(CompleteSong song) {
        Log.d("TAG", "REMOVING SONG WTF");
        dataRepository.getRepository().delete(song)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::loadPlaylistSongs);
    }

    /**
     * With an empty queue, song-number mode is turned off and saved, with a toast unless silent.
     * Otherwise, in song-number mode, it shows songIndex + 1, the title, a play or pause icon from
     * the current song's auto-play flag and the next title, wrapping to the first song after the
     * last; isVisible then shows or closes the dialog.
     */
    private void updateLargeTextDisplay(Boolean isVisible, Integer songIndex, boolean silent) {

        if (songQueue.size() == 0) {
            if (!silent)
                Toast.makeText(BTMusicPlayerActivity.this, "No music in your device", Toast.LENGTH_SHORT).show();

            AppSettings.putBoolean(appContext, "PREF_IS_SN_BUTTON_CLICKED", false);
            songNumberButton.setBackground(getResources().getDrawable(R.drawable.sl_no_normal));
            songNumberSelected = false;
        } else {
            if (songNumberSelected) {
                clearLargeImage();
                largeTextView.setText(String.valueOf(songIndex + 1));
                if (songQueue.size() > songIndex) {
                    currentSongTitle = songQueue.get(songIndex).getDisplayName();

                    largeTextName.setText(currentSongTitle);

                    autoPlay = songQueue.get(currentSongIndex).getAutoPlay();

                    if (autoPlay) {
                        playPauseIcon.setImageResource(R.drawable.ic_play);
                    } else {
                        playPauseIcon.setImageResource(R.drawable.ic_pause);
                    }

                    // Example: with 5 songs and index 4 the first test fails, so the second branch
                    // shows song 0 as the next one.
                    if (songQueue.size() > currentSongIndex + 1) {
                        nextSongTitle = songQueue.get(songIndex + 1).getDisplayName();
                        mediumNextText.setText(nextSongTitle);
                    } else if (songQueue.size() > 0 && currentSongIndex == songQueue.size() - 1) {
                        mediumNextText.setText(songQueue.get(0).getDisplayName());
                    }

                    if (isVisible) {
                        largeTextDialog.show();
                    } else {
                        largeTextDialog.dismiss();
                    }
                }
            }

        }
    }

    private void showOverlayIcon(boolean visible, int resId, String volumeLevelLabel) {
        if (songNumberSelected) {
            clearLargeImage();

            ImageLoader.init(BTMusicPlayerActivity.this);
            ImageLoader.displayImage(Uri.parse("drawable://" + resId), largeImageView);
            if (visible) {
                largeTextDialog.show();
                // Go back to the song number display after a second
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLargeTextDisplay(true, currentSongIndex, false);
                    }
                }, 1000);
            }
            else {
                largeTextDialog.dismiss();
            }

        }
    }



    /**
     * Compares the first endpoint of each interface with the single fixed address this code looks
     * for; interfaces without endpoints are skipped.
     */
    private boolean hasMatchingEndpoint(UsbDevice device) {
        for (int i=0; i<device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getEndpointCount() > 0 && usbInterface.getEndpoint(0).getAddress() == 130) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disconnect from bluetooth the Bluetooth device
     */
    private void disconnectRemote() {
        // Stops the Bluetooth link and marks the first remote red in the indicators.
        bluetoothConnector.stop();

        updateRemoteIndicators(false, 0);
    }

    /**
     * Opens DropBoxLoginActivity only when ViewUtils reports a network; the isUpload extra tells
     * that screen which direction to use, false here and true in openDropboxUpload.
     */
    private void startDropboxDownload() {
        if(ViewUtils.isNetworkAvailable(this,true)){
            Bundle bundle = new Bundle();
            bundle.putBoolean("isUpload", false);
            launchActivityWithExtras(DropBoxLoginActivity.class, bundle);
        }
    }

    private void startDropboxUpload() {
        if(ViewUtils.isNetworkAvailable(this,true))
        openDropboxUpload();
    }

    private void openDropboxUpload() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpload", true);
        launchActivityWithExtras(DropBoxLoginActivity.class, bundle);
    }


    /**
     * Starts the purchase of the remote-control in-app product through BillingHelper;
     * handleRemoteCommand also lands here when the full mode is not owned.
     */
    private void openPaidKeyboard() {
        startPurchase("live.show.control.remote", "inapp");
    }

    /**
     * Builds an HTML summary of device, system and app versions, writes the log file, and starts a
     * message/rfc822 send intent with that file attached; any failure is only logged.
     */
    private void sendDiagnosticEmail() {
        String systemName = "Android";
        try {

            String systemVersion = Build.VERSION.RELEASE;

            String version = "";
            PackageInfo pInfo = null;
            try {
                pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            version = pInfo.versionName;

            int buildNumber = pInfo.versionCode;
            StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append("Please provide a brief description (in English) to explain why you are sending this report")
                    .append("<br>")
                    .append("<br>")
                    .append("<b>Device Name:</b>")
                    .append(getDeviceModelName())
                    .append("<br>")
                    .append("<b>System Name:</b> ")
                    .append(systemName)
                    .append("<br>")
                    .append("<b>System Version:</b>")
                    .append(systemVersion)
                    .append("<br>")
                    .append("<b>Version:</b>")
                    .append(version)
                    .append("<br>")
                    .append("<b>Build:</b>")
                    .append(buildNumber)
                    .append("<br>");

            Uri uri = Uri.fromFile(createDiagnosticLogFile());
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            String body = bodyBuilder.toString();
            Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            emailIntent.setType("message/rfc822");
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic Information");
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // This second EXTRA_TEXT replaces the one above, parsing the HTML in legacy mode on
            // Android N and later.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(body));
            this.startActivity(emailIntent);

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Starts a held volume-down: every pending volume task is cleared first, since
     * removeCallbacksAndMessages with null removes them all, and the first step runs after one
     * second.
     */
    private void volumeDownPressed() {
        volumeHandler.removeCallbacks(volumeUpRunnable);
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeMessages(0);

        scheduleVolumeDown();

    }

    /**
     * Starts a held volume-up the same way: pending tasks are cleared and the first step runs
     * after one second.
     */
    private void volumeUpPressed() {

        volumeHandler.removeCallbacks(volumeDownRunnable);
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeMessages(0);
        scheduleVolumeUp();

    }

    /**
     * While playing, the forward command long-clicks the fade button and so starts a cross-fade;
     * while paused it seeks 500 ms forward, clamped to the duration, and shows the forward icon.
     */
    private void fastForward() {
        if (songPlayer != null) {
            if (songPlayer.isPlaying()) {
                fadeButton.performLongClick();

            } else {
                showOverlayIcon(true, R.drawable.img_btn_forward_pressed, "");
                fadeBlocked = false;

                forwardStepMs = 500;
                int position = songPlayer.getCurrentPosition();

                if (position + forwardStepMs <= songPlayer.getDuration()) {
                    songPlayer.seekTo(position + forwardStepMs);
                } else {
                    songPlayer.seekTo(songPlayer.getDuration());
                }
            }
        }

    }

    private void previousTrackCommand() {
        previousButton.callOnClick();
    }

    /**
     * Sends play to the bound service; arduinoService stays null until onServiceConnected has run.
     */
    private void sendServicePlay() {
        arduinoService.sendPlay();
    }

    /**
     * Next track command.
     */
    private void nextTrackCommand() {
        nextButton.callOnClick();
    }

    /**
     * One step down; it first clears every pending volume task, so a runnable that calls it has to
     * reschedule itself afterwards, as volumeDownRunnable does.
     */
    private void volumeDownRepeat() {
        volumeHandler.removeCallbacks(volumeDownRunnable);
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeMessages(0);

        volumeHandler.removeCallbacks(volumeUpRunnable);
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeMessages(0);

        setVolumeLevel(currentVolume - 1);

    }

    /**
     * Volume up repeat command.
     */
    private void volumeUpRepeat() {

        // Same as volumeDownRepeat but one step up; volumeUpRunnable reschedules itself after this
        // call.
        volumeHandler.removeCallbacks(volumeDownRunnable);
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeMessages(0);


        volumeHandler.removeCallbacks(volumeUpRunnable);
        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.removeMessages(0);
        setVolumeLevel(currentVolume + 1);

    }

    /**
     * Toggle fade or resume playback.
     */
    private void toggleFadeCommand() {
        // Skipped while fadeBlocked; the icon is chosen before the click, fade while playing and
        // play while paused.
        if (!fadeBlocked) {
            showOverlayIcon(true, songPlayer.isPlaying() ? R.drawable.x_fade : R.drawable.x_play, "");
            fadeButton.callOnClick();
        }
    }

    /**
     * Start playlist from beginning.
     */
    private void restartPlaylist() {
        // playSongAt sets the index again through loadSong; song 0 starts only if its auto-play
        // flag or playPending calls for it.
        currentSongIndex = 0;
        playSongAt(0);
    }

    private void sendServiceAction() {

        arduinoService.sendAction();
    }

    /**
     * Seeks 500 ms back, clamped at 0, and makes 500 ms the step for later backwardButton clicks.
     */
    private void rewind() {
        showOverlayIcon(true, R.drawable.img_btn_backward_pressed, "");
        fadeBlocked = false;

        rewindStepMs = 500;

        int position = songPlayer.getCurrentPosition();
        if (position - rewindStepMs >= 0) {
            songPlayer.seekTo(position - rewindStepMs);
        } else {
            songPlayer.seekTo(0);
        }
    }

    /**
     * @param index index to play song on.
     */
    private void playSongAt(int index) {
        // The index is saved first, then running fades are cancelled so their end handlers cannot
        // skip past the new song, then loadSong prepares it synchronously.
        prefs.edit().putInt(KEY_CURRENT_PLAYING_SONG_INDEX, index).apply();
        cancelFadeAnimators();
        loadSong(index);

        // Out-of-range indexes never auto-play, but playPending overrides the song's own flag; the
        // index is captured by the delayed task, which starts the player after the song's delay
        // and then seeks to its start point.
        boolean shouldAutoplay = index < 0 || index >= songQueue.size() ? false : songQueue.get(index).getAutoPlay();

        if (playPending ) {
            shouldAutoplay = true;
        }
        if (shouldAutoplay) {
            long delay = 0;
            if (songQueue.size() > index) {
                delay = songQueue.get(index).getDelay();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    songPlayer.start();
                    try {
                        songPlayer.seekTo((int) songQueue.get(index).getStart());
                    } catch (NumberFormatException e) {
                    }
                }
            }, delay);

            // The pause icon is set at once, before the delay has passed; playPending is cleared,
            // so it forces only one load to play.
            playButton.setImageResource(R.drawable.pause);
            playPending = false;
        } else {
            playButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Non-cancelable dialog kept in remoteAlertDialog while pairing runs; its Cancel button stops
     * pairing and stores connection type false for the channel.
     */
    private void showPressButtonDialog(final int channel) {
        remoteAlertDialog = new AlertDialog.Builder(appContext)
                .setCancelable(false)
                .setMessage(R.string.press_button_message)
                .setTitle(R.string.attention)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usbPresenter.cancelPairing();
                        dialog.dismiss();
                        RemoteSettings.setConnectionType(BTMusicPlayerActivity.this, false, channel);
                    }
                })
                .create();

        remoteAlertDialog.show();
    }

    /**
     * Every key handled in remote mode passes here: with the full mode owned the command runs,
     * otherwise the purchase flow opens.
     */
    private void handleRemoteCommand(int command) {
        if (modeChecker.isPurchased()) {
            dispatchRemoteCommand(command);
        } else {
            openPaidKeyboard();
        }
    }

    /**
     * Maps command codes to actions; play, volume up, volume down and action go to the bound
     * service, and the other codes act on the local player. Unknown codes do nothing.
     */
    private void dispatchRemoteCommand(int command) {
        if (command == CMD_PLAY) {
            sendServicePlay();
        } else if (command == CMD_PREVIOUS) {
            previousTrackCommand();
        } else if (command == CMD_FORWARD) {
            fastForward();
        } else if (command == CMD_NEXT) {
            nextTrackCommand();
        } else if (command == CMD_VOLUME_DOWN) {
            arduinoService.sendVolumeDown();
        } else if (command == CMD_FADE) {
            toggleFadeCommand();
        } else if (command == CMD_REWIND) {
            rewind();
        } else if (command == CMD_VOLUME_DOWN_REPEAT) {
            volumeDownPressed();
        } else if (command == CMD_VOLUME_UP_REPEAT) {
            volumeUpPressed();
        } else if (command == CMD_VOLUME_UP) {
            arduinoService.sendVolumeUp();
        } else if (command == CMD_ACTION) {
            sendServiceAction();
        } else if (command == CMD_RESTART) {
            restartPlaylist();
        }
    }

    /**
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param resultData  resultData
     */
    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CONNECT_DEVICE:
                    if (resultData.getStringExtra(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS) != null) {
                        String address = resultData.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        // The new address is in the preferences before reconnectLastDevice reads
                        // it back on the next line.
                        prefs.edit().putString(lastDeviceKey, address).commit();
                        reconnectLastDevice();
                    }
                    break;
                // Request 101 comes from SettingsActivity: a changed remote type drops any live
                // link and reconnects with the new type, while a MODE_CHANGE_KEY channel shows the
                // power warning for that channel.
                case 101:
                    if(resultData.getBooleanExtra("REMOTE_TYPE_CHANGE_KEY",false)){
                        updateRemoteLabels();
                        if (bluetoothRemoteConnected || usbPresenter.isDeviceConnected()) {
                            resetRemoteState();
                        }
                        reconnectRemote();
                    }else if(resultData.getIntExtra("MODE_CHANGE_KEY",-1)!=-1){
                        showHighPowerDialog(R.string.high_power_message, resultData.getIntExtra("MODE_CHANGE_KEY",-1));
                    }
                    resultData.putExtra("REMOTE_TYPE_CHANGE_KEY",true);
                    break;
                // Request 102 comes from AllPlaylistActivity: a selected song index applies the
                // chosen playlist and loads that song without starting it; otherwise the current
                // playlist's songs are reloaded.
                case 102:
                    if(resultData != null && (resultData.getIntExtra("selectedSongIndex",-1)!=-1 ||
                    resultData.getIntExtra("selectedSongIndex",-1)!=-1)){
                        applyPlaylist(resultData.getParcelableExtra("selectedPlaylist"),
                                resultData.getParcelableArrayListExtra("selectedPlaylistSongs"),
                                resultData.getIntExtra("selectedSongIndex", 0));
                    } else {
                        loadPlaylistSongs();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back asks for confirmation; YES stops the timer, disconnects USB, sets exiting so the
     * Bluetooth retry loop ends, turns keep-screen-on off in the window and in the settings, and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Are you sure you want to close the App?")
                .setPositiveButton("YES", (dialog, which) -> {
                    if (timerController != null) {
                        timerController.setRunning(false);
                        timerLayout.onCancelled();
                    }
                    usbPresenter.disconnect();

                    exiting = true;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    AppSettings.setKeepScreenOn(appContext, false);
                    finish();

                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Puts the song list of the given playlist into the fragment container.
     */
    public void showPlaylistSelector(Playlist playlist){
        PlaylistSongFragment playlistSongFragment = new PlaylistSongFragment();
        playlistSongFragment.setPlaylist(playlist);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, playlistSongFragment, PlaylistSongFragment.Companion.getTag())
                .commit();
    }

    /**
     * Replaces the static queue and the current playlist, shows the play icon and loads the song
     * at position without starting it; loadSong shows the select-song message for a position out
     * of range.
     */
    public void applyPlaylist(Playlist playlist, ArrayList<CompleteSong> songs, int position){

        songQueue.clear();
        songQueue.addAll(songs);
        currentPlaylist = playlist;
        playButton.setImageResource(R.drawable.play);

        loadSong(position);
    }

    /**
     * The vibrate buttons work per channel, 0 for the first remote and 1 for the second: a
     * connected two-way remote gets a vibrate command for its stored address, a connected remote
     * that is not two-way gets the power warning, and an unconnected one a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vibrate_first:
                if (usbPresenter.isFirstRemoteConnected()) {
                    if (RemoteSettings.isTwoWay(appContext, 0)) {
                        usbPresenter.sendCommand(UsbCommands.INSTANCE.buildVibrateCommand(RemoteSettings.getRemoteAddress(appContext, 0)));
                    } else {
                        showHighPowerDialog(R.string.vibration_high_power_message, 0);
                    }
                } else {
                    Toast.makeText(appContext, R.string.first_remote_not_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.vibrate_second:
                if (usbPresenter.isSecondRemoteConnected()) {
                    if (RemoteSettings.isTwoWay(appContext, 1)) {
                        usbPresenter.sendCommand(UsbCommands.INSTANCE.buildVibrateCommand(RemoteSettings.getRemoteAddress(appContext, 1)));
                    } else {
                        showHighPowerDialog(R.string.vibration_high_power_message, 1);
                    }
                } else {
                    Toast.makeText(appContext, R.string.second_remote_not_connected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btndownload:
                startDropboxDownload();
                break;
            case R.id.btnupload:
                startDropboxUpload();
                break;
        }
    }

    /**
     * Called by songPlayer at the end of a song; plays the next one or wraps to song 0, so the
     * queue loops. Example: with 3 songs, the end of index 2 leads to index 0.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (currentSongIndex < songQueue.size() - 1) {
            playSongAt(currentSongIndex + 1);
        } else {
            if (songQueue.size() == 0) {
                Toast.makeText(this, "Please add some music file on device", Toast.LENGTH_SHORT).show();

            } else {
                playSongAt(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting the overlay layout again replaces its views, so initOverlayViews must find and
        // wire them before updateSongInfo writes to them.
        overlayDialog.setContentView(R.layout.overlay_remote);
        initOverlayViews();

        // The number passed is index + 1, which updateSongInfo also uses as the index of the next
        // song.
        updateSongInfo(currentSongTitle, currentSongIndex + 1);

        setupLargeTextDialog();
        updateLargeTextDisplay((largeTextDialog != null && largeTextDialog.isShowing()), currentSongIndex, silentRefresh);

        // A running timer is pointed at the new view groups, because the old ones were replaced
        // above.
        if (timerController != null && timerLayout != null && timerController.isRunning()) {
            timerLayout.setGroups(findViewById(R.id.layout_timer),
                    largeTextDialog.findViewById(R.id.layout_timer),
                    overlayDialog.findViewById(R.id.layout_timer));
        }
        // The input is null when USB mode is chosen but no USB device is connected, which shows
        // the neutral button and the error marker.
        updateRemoteIndicators((!RemoteSettings.isUsbRemote(this) || usbPresenter.isDeviceConnected() ?
                (bluetoothRemoteConnected || usbPresenter.isFirstRemoteConnected()) : null), 0);
        updateRemoteIndicators(!RemoteSettings.isUsbRemote(this) || usbPresenter.isDeviceConnected() ?
                usbPresenter.isSecondRemoteConnected() : null, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters in onCreate: the large text dialog and the main views must exist before
        // setVolumeLevel runs, bluetoothConnector must exist before reconnectRemote, and
        // usbPresenter is only created near the end.
        setContentView(R.layout.player);

        modeChecker = new ModeChecker(this);
        try {
            // Registration errors are only logged, so the screen still starts.
            EventBus.getDefault().register(this);
            Log.i("Tag","Event Bus");
        }catch (Exception e){
            Log.e("Tag",e.getMessage());
        }
        billingHelper = new BillingHelper(this);
        initRepository();

        contentResolver = getContentResolver();
        // Subscribes this install to the news messaging topic.
        FirebaseMessaging.getInstance().subscribeToTopic("news");

        appContext = this;
        prefs=PreferenceManager.getDefaultSharedPreferences(appContext);
        fadeIndex= prefs.getInt(fadeIntervalKey,1);
        exiting = false;
        setupLargeTextDialog();
        overlayDialog = new Dialog(this, R.style.OverLayRemoteDialog);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setContentView(R.layout.overlay_remote);
        overlayDialog.setCanceledOnTouchOutside(true);
        overlayDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        overlayDialog.setOnKeyListener(this);
        initOverlayViews();

        mediaButtonReceiver = new MediaButtonIntentReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Both receivers registered here are unregistered in onDestroy.
        registerReceiver(mediaButtonReceiver,filter);
        // On Android 13 and later the in-app receiver is registered as not exported, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(remoteCommandReceiver, remoteCommandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(remoteCommandReceiver, remoteCommandFilter);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver((new ComponentName(this.getPackageName(), MediaButtonIntentReceiver.class.getName())));

        audioManager.registerMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonIntentReceiver.class));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Stores name and address in connectionInfo when Bluetooth is enabled; otherwise it warns
        // only if the Bluetooth remote type is chosen.
        checkBluetoothState(this);


        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        fadeButton = (ImageButton) findViewById(R.id.fade);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        forwardButton = (ImageButton) findViewById(R.id.btnForward);
        backwardButton = (ImageButton) findViewById(R.id.btnBackward);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        previousButton = (ImageButton) findViewById(R.id.btnPrevious);
        playlistButton = (ImageButton) findViewById(R.id.btnPlaylist);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songTitle = (TextView) findViewById(R.id.songTitle);
        songNumberLabel = (TextView) findViewById(R.id.lbl_titlebar_songs_number);
        currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        systemVolumeLabel = (TextView) findViewById(R.id.system_volume_values);
        costumeVolumeLabel = (TextView) findViewById(R.id.costume_song_vol_value);
        costumeSongVolSeek = (SeekBar) findViewById(R.id.costume_song_vol);
        systemSongVolSeek = (SeekBar) findViewById(R.id.system_song_vol);
        remoteOnButton = (ImageButton) findViewById(R.id.remote_on);
        songNumberButton = (ImageButton) findViewById(R.id.song_number_button);
        fadeSelectButton = (ImageButton) findViewById(R.id.btn_fade_select);
        wakeButton = (ImageButton) findViewById(R.id.btn_wake);
        tocButton = (Button) findViewById(R.id.btn_toc);
        // A 0 to 10 scale for the per-song volume; for example 7 becomes 0.7 in the player.
        costumeSongVolSeek.setMax(10);

        systemSongVolSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        bindRemoteButtons();
        howToButton = (ImageButton) findViewById(R.id.btnhowto);

        howToButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                    if(NetworkUtils.isConnected(appContext)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID"));
                        startActivity(i);
                    }  else {
                        Toast.makeText(appContext,"Please connect your internet first",Toast.LENGTH_SHORT).show();
                }
                }

        });

        // Restores song-number mode from the saved flag, with the matching button background.
        if (AppSettings.getBoolean(appContext, "PREF_IS_SN_BUTTON_CLICKED")) {
            songNumberButton.setBackground(getResources().getDrawable(R.drawable.sl_no_selected));
            songNumberSelected = true;
        } else {
            songNumberButton.setBackground(getResources().getDrawable(R.drawable.sl_no_normal));
            songNumberSelected = false;
        }

        if (AppSettings.isKeepScreenOn(appContext)) {
            wakeButton.setBackground(getResources().getDrawable(R.drawable.screen_selected));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            wakeButton.setBackground(getResources().getDrawable(R.drawable.screen_normal));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ///// ******** - TOC - ******* /////////
        String toc = AppSettings.getTocSongTitle(appContext);
        // An empty stored title shows the label alone; otherwise the label is followed by the
        // title.
        tocButton.setText(toc.isEmpty() ? getString(R.string.toc_colon) :
                String.format("%s %s", getString(R.string.toc_colon), toc));

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);

        costumeSongVolSeek.setEnabled(true);
        remoteOnButton.setBackground(getResources().getDrawable(R.drawable.remote_normal));

        tocPlayer = new MediaPlayer();

        //CODES FOR PLAYER
        songPlayer = new MediaPlayer();
        songPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        playbackController = new PlaybackController(this);

        timeFormatter = new AppSettings();

        // Getting the user's system volume
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // On devices whose model name contains the checked marker, the start level is forced to
        // 25, and setVolumeLevel then uses 25 as its upper limit instead of the stream maximum.
        if(getDeviceModelName().toUpperCase().contains("AMAZON")){
            currentVolume=25;
        }
        setVolumeLevel(currentVolume);
        // savedVolume and initialVolume keep the start level.
        savedVolume = currentVolume;
        initialVolume = currentVolume;
        systemSongVolSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only drags by the user change the volume; setVolumeLevel sets this bar itself,
                // and acting on those calls would loop back into it.
                if (fromUser) {
                    setVolumeLevel(progress);
                }
            }
        });

        wakeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles keep-screen-on on the activity window and on the large text dialog's
                // window, saves the new state and swaps the button background.
                boolean wake = AppSettings.isKeepScreenOn(appContext);

                if (wake) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (largeTextDialog.getWindow() != null)
                        largeTextDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (largeTextDialog.getWindow() != null)
                        largeTextDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                AppSettings.setKeepScreenOn(appContext, !wake);

                wakeButton.setBackground(getResources().getDrawable(wake ? R.drawable.screen_normal : R.drawable.screen_selected));

            }
        });

        songProgressBar.setOnSeekBarChangeListener(this);
        songPlayer.setOnCompletionListener(this);
        // Default volume until a song is loaded; loadSong then applies the song's own volume.
        songPlayer.setVolume(.8f, .8f);

        costumeSongVolSeek.setProgress(Math.round(songVolumeScale * 10));

        costumeSongVolSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for the setProgress calls in loadSong and
                // startCrossFade; only user drags store the value. Example: progress 7 of 10 sets
                // volume 0.7 on both channels.
                float volume = (float) progress / costumeSongVolSeek.getMax();
                songPlayer.setVolume(volume, volume);
                 if (songQueue.size() > 0 && fromUser) {
                    songQueue.get(currentSongIndex).setVolume(progress);

                    // Save the new song volume, then the playlist
                    dataRepository.getPlaylistSongRepository().updatePlaylistSong(songQueue.get(currentSongIndex))
                            .andThen(dataRepository.getPlaylistStore().updateModifiedOn(currentPlaylist, false))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe();

                }

                 // The label gets progress times the bar maximum, so 7 gives 70 before
                 // formatPercent formats it.
                 costumeVolumeLabel.setText(ViewUtils.formatPercent((float) (progress * seekBar.getMax())));

            }
        });

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // togglePlayback handles both play and pause; the window color is then refreshed
                // as if playing.
                togglePlayback();
                updateWindowBackground(true);
            }
        });
        // A long press on play toggles the TOC song.
        playButton.setOnLongClickListener(v -> {toggleTocSong();
        return  true;});
        fadeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fade only starts while playing, and the button stays disabled until the fade
                // ends or is cancelled; a paused player is started instead.
                if (songPlayer.isPlaying()) {
                    fadeButton.setImageResource(R.drawable.img_btn_fade_pressed);
                    fadeButton.setClickable(false);
                    fadeButton.setLongClickable(false);
                    fadeOut(false);
                } else {
                    playButton.callOnClick();
                }
            }
        });

        fadeButton.setOnLongClickListener(this);

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeBlocked = false;

                int position = songPlayer.getCurrentPosition();

                // The click step is forwardStepMs, clamped to the duration.
                if (position + forwardStepMs <= songPlayer
                        .getDuration()) {
                    songPlayer.seekTo(position
                            + forwardStepMs);
                } else {
                    songPlayer.seekTo(songPlayer
                            .getDuration());
                }
            }
        });

        // Returning false lets the button still handle the touch and deliver its click. Each touch
        // event also seeks 500 ms forward, so a tap with one down and one up event moves 1000 ms
        // before the click listener adds its own step.
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                fadeBlocked = false;
                forwardStepMs = 500;
                int position = songPlayer.getCurrentPosition();

                if (forwardStepMs + position <= songPlayer.getDuration()) {
                    songPlayer.seekTo(position + forwardStepMs);
                } else {
                    songPlayer.seekTo(songPlayer.getDuration());
                }

                return false;
            }
        });

        backwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeBlocked = false;

                int position = songPlayer.getCurrentPosition();
                if (position - rewindStepMs >= 0) {
                    songPlayer.seekTo(position - rewindStepMs);
                } else {
                    songPlayer.seekTo(0);
                }
            }
        });

        // Same pattern backward: every touch event seeks 500 ms back, clamped at 0, and the click
        // still follows.
        backwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                fadeBlocked = false;
                rewindStepMs = 500;
                int position = songPlayer.getCurrentPosition();
                if (position - rewindStepMs >= 0) {
                    songPlayer.seekTo(position - rewindStepMs);
                } else {
                    songPlayer.seekTo(0);
                }

                return false;
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeBlocked = false;
                // Advances one song, or wraps to 0 after the last; an empty queue does nothing.
                if (currentSongIndex < songQueue.size() - 1) {
                    playSongAt(currentSongIndex + 1);
                } else if (songQueue.size() > 0) {
                    playSongAt(0);
                }
            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeBlocked = false;

                if (songQueue.size() > 0) {
                    // Restart the current song if it has played for more than three seconds
                    if (songPlayer.getCurrentPosition() > 3000 && songQueue.get(currentSongIndex).getStart() == 0) {
                        playSongAt(currentSongIndex);
                    } else {
                        // Example: with 5 songs, index 0 plays index 4 and index 3 plays index 2.
                        playSongAt((currentSongIndex == 0 ? songQueue.size() : currentSongIndex) - 1);
                    }
                }
            }
        });
        playlistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.widget.PopupMenu popup =
                        new android.support.v7.widget.PopupMenu(BTMusicPlayerActivity.this, playlistButton);
                popup.getMenuInflater().inflate(R.menu.main_screen_popup_menu, popup.getMenu());

                // Hide the purchase item once the full mode is owned
                if(modeChecker.isPurchased()){
                    // Hides the item at position 5, so reordering main_screen_popup_menu changes
                    // which item disappears.
                    popup.getMenu().getItem(5).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_all_playlist:

                                // Request codes 102 and 101 are matched in onActivityResult.
                                launchActivityForResult(AllPlaylistActivity.class, 102);
                                return true;

                            case R.id.popup_remote_overlay:

                                overlayDialog.show();
                                return true;

                            case R.id.popup_timer:
                                showTimerDialog();

                                return true;

                            case R.id.menu_settings:
                                launchActivityForResult(SettingsActivity.class,101);
                                return true;

                            case R.id.menu_diagnosticlog:
                                sendDiagnosticEmail();
                                return true;

                            case R.id.menu_controls:
                                launchActivity(RemoteActivity.class);
                                return true;

                            case R.id.menu_paid_keyboard:
                                openPaidKeyboard();
                                return true;

                        }
                        return true;
                    }


                });

                popup.show();


            }
        });

        songNumberButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and saves the song-number flag; turning it on shows the large number
                // display at once.
                boolean buttonState = true;

                if (AppSettings.getBoolean(appContext, "PREF_IS_SN_BUTTON_CLICKED")) {
                    AppSettings.putBoolean(appContext, "PREF_IS_SN_BUTTON_CLICKED", false);
                    songNumberButton.setBackground(getResources().getDrawable(R.drawable.sl_no_normal));
                    buttonState = false;
                    songNumberSelected = false;
                } else {
                    AppSettings.putBoolean(appContext, "PREF_IS_SN_BUTTON_CLICKED", true);
                    songNumberButton.setBackground(getResources().getDrawable(R.drawable.sl_no_selected));
                    buttonState = true;
                    songNumberSelected = true;
                }

                if (buttonState) {
                    updateLargeTextDisplay(true, currentSongIndex, false);
                }
            }
        });

        fadeSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
               fadeSelectButton.setBackground(getResources().getDrawable(R.drawable.fade_selected));
            AlertDialog.Builder builder = new AlertDialog.Builder(BTMusicPlayerActivity.this);
            builder.setTitle("Choose fade interval");

            builder.setCancelable(false);

            // The adapter lists fadeLabels, and setSingleChoiceItems below preselects fadeIndex.
            final ArrayAdapter<String> adapter=new ArrayAdapter<String>(BTMusicPlayerActivity.this,android.R.layout.simple_list_item_single_choice,fadeLabels);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    fadeSelectButton.setBackground(getResources().getDrawable(R.drawable.fade_normal));
                    ListView lw = ((AlertDialog)dialogInterface).getListView();
                    // Stores the checked index, which createFadeAnimator reads on the next fade;
                    // for example index 2 gives 2000 ms. A list with nothing checked reports -1,
                    // which also falls to the 4000 ms default.
                    fadeIndex = lw.getCheckedItemPosition();
                    Log.d("FADE INDEX",""+fadeIndex);
                    prefs.edit().putInt(fadeIntervalKey,fadeIndex).apply();
                    dialogInterface.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    fadeSelectButton.setBackground(getResources().getDrawable(R.drawable.fade_normal));
                    dialogInterface.dismiss();

                }
            });
            builder.setSingleChoiceItems(adapter, fadeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            }
        });

        tocButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(BTMusicPlayerActivity.this, tocButton);
                popup.inflate(R.menu.toc_popup);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_set_toc_volume:
                                showTocVolumeDialog();
                                break;
                            case R.id.popup_set_toc:
                                showTocPicker();
                                break;
                            case R.id.popup_delete_toc:
                                clearToc();
                                break;

                            default:
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });



        // Broadcasts reach remoteCommandReceiver on the main thread only after onCreate returns,
        // so powerManager and both wake locks exist by then.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:tag");
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "AppName:ScreenWakeLock");

        remoteOnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In USB mode the button connects the USB remote; otherwise any USB link is
                // dropped and, unless Bluetooth is already connected, the device picker opens for
                // REQUEST_CONNECT_DEVICE.
                if (RemoteSettings.isUsbRemote(BTMusicPlayerActivity.this)) {
                    usbPresenter.connect();
                } else {
                    if (usbPresenter.isDeviceConnected()) {
                        usbPresenter.disconnect();
                    }

                    if (bluetoothRemoteConnected) {
                        Toast.makeText(appContext, "Bluetooth remote already connected.", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(new Intent(BTMusicPlayerActivity.this, OpeningBluetooth.class), REQUEST_CONNECT_DEVICE);
                    }
                }
            }
        });

        initBluetoothService();

        // ViewModelProviders keeps the presenter across configuration changes; init wires it to
        // this view, a USB connector and a data provider, and reconnectRemote then connects the
        // chosen remote type.
        usbPresenter = ViewModelProviders.of(this).get(UsbPresenter.class);
        usbPresenter.init(this, new UsbConnector(this), new AppDataProvider(getApplication()));
        reconnectRemote();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API).build();


        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Shows the playlist fragment, loads the queue, and shows any notification text from the
        // launch intent.
        showSongList();

        loadPlaylistSongs();

        showNotificationMessage();

        // Optionally opens the playlist screen at start; its result comes back as request 102.
        if(RemoteSettings.isPlaylistDefaultScreen(this)){
            launchActivityForResult(AllPlaylistActivity.class,102);
        }

    }

    /**
     * Sets exiting, releases both players, unregisters the receivers and the preference listener,
     * stops and unbinds the remote service and frees the CPU wake lock; the players cannot be used
     * after release.
     */
    @Override
    public void onDestroy() {
        exiting = true;

        unregisterReceiver(mediaButtonReceiver);
        audioManager.unregisterMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonIntentReceiver.class));
        songPlayer.release();
        tocPlayer.release();

        unregisterReceiver(remoteCommandReceiver);
        removeProgressUpdates();

        stopService(new Intent(this, ArduinoService.class));
        unbindService(serviceConnection);

        releaseRemoteConnection();

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        billingHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes showNotificationMessage read the new intent's extra instead of the
        // launch intent's.
        setIntent(intent);
        reconnectRemote();
        showNotificationMessage();
    }

    /**
     * Keys from the two dialogs: on key-up every key is passed to onKeyDown, so Back asks to exit
     * and remote keys act; volume keys are also passed on directly and their result is returned,
     * while other keys return false so the dialog keeps its own handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * Each mapped key has two routes: in remote mode it goes through handleRemoteCommand and the
     * purchase check, otherwise it acts directly. Volume keys change the stream by one step on
     * key-down only.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setVolumeLevel(currentVolume + 1);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setVolumeLevel(currentVolume - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_B) {
            if (!remoteMode) {
                fastForward();
            } else {
                handleRemoteCommand(CMD_FORWARD);
            }
        } else if (keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_NUMPAD_5) {
            if (remoteMode) {
                handleRemoteCommand(CMD_PLAY);
                return true;
            } else {
                sendServicePlay();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_NUMPAD_6) {
            if (!remoteMode) {
                arduinoService.sendPrevious();
                return true;
            } else {
                handleRemoteCommand(CMD_PREVIOUS);
            }
        } else if (keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_NUMPAD_4) {
            if (!remoteMode) {
                arduinoService.sendNext();
                return true;
            } else {
                handleRemoteCommand(CMD_NEXT);
            }
        } else if (keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_NUMPAD_3) {
            if (!remoteMode) {
                volumeDownRepeat();
            } else {
                handleRemoteCommand(CMD_VOLUME_DOWN);
            }
        } else if (keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_NUMPAD_7) {
            if (!remoteMode) {
                volumeUpRepeat();
            } else {
                handleRemoteCommand(CMD_VOLUME_UP);
            }
        } else if (keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_NUMPAD_2) {
            if (!remoteMode) {
                toggleFadeCommand();
            } else {
                handleRemoteCommand(CMD_FADE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_F) {
            if (!remoteMode) {
                rewind();
            } else {
                handleRemoteCommand(CMD_REWIND);
            }
        } else if (keyCode == KeyEvent.KEYCODE_G) {
            if (!remoteMode) {
                volumeUpPressed();
            } else {
                handleRemoteCommand(CMD_VOLUME_UP_REPEAT);
            }
        } else if (keyCode == KeyEvent.KEYCODE_C) {
            if (!remoteMode) {
                volumeDownPressed();
            } else {
                handleRemoteCommand(CMD_VOLUME_DOWN_REPEAT);
            }
        } else if (keyCode == KeyEvent.KEYCODE_T) {
            if (remoteMode) {
                handleRemoteCommand(CMD_ACTION);
                return true;
            } else {
                sendServiceAction();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_R) {
            if (!remoteMode) {
                restartPlaylist();
            } else {
                handleRemoteCommand(CMD_RESTART);
            }
        }

        // Branches that do not return true, and keys not mapped above, fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In USB mode each remote button sends an off command to a connected two-way remote, or shows
     * the power warning otherwise, and consumes the press; in Bluetooth mode they return false. A
     * long press on the fade button starts a cross-fade.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.remote_on:
                if (RemoteSettings.isUsbRemote(this)) {
                    if (usbPresenter.isFirstRemoteConnected()) {
                        if (RemoteSettings.isTwoWay(appContext,0)) {
                            usbPresenter.sendCommand(UsbCommands.INSTANCE.buildOffCommand(RemoteSettings.getRemoteAddress(this, 0)));
                        } else {
                            showHighPowerDialog(R.string.off_high_power_message, 0);
                        }
                    } else {
                        Toast.makeText(appContext, R.string.first_remote_not_connected, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                break;
            case R.id.sec_remote_on:
                if (RemoteSettings.isUsbRemote(this)) {
                    if (usbPresenter.isSecondRemoteConnected()) {
                        if (RemoteSettings.isTwoWay(appContext,1)) {
                            usbPresenter.sendCommand(UsbCommands.INSTANCE.buildOffCommand(RemoteSettings.getRemoteAddress(this, 1)));
                        } else {
                            showHighPowerDialog(R.string.off_high_power_message, 1);
                        }
                    } else {
                        Toast.makeText(appContext, R.string.second_remote_not_connected, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                break;
            case R.id.fade:
                startCrossFade();
                return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After a confirmed exit, leaving the foreground finishes the activity.
        if (exiting) {
            finish();
        }
    }

    /**
     * Bar drags are applied in onStopTrackingTouch, not here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * Loads the saved song index, seeks to the saved position and starts playing again if it was
     * playing; the volume comes from the static currentVolume, not from the saved bundle value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("BTMusicPlayerActivity", "OnRestoreInstanceState");
        playSongAt(savedInstanceState.getInt("current"));

        int position = savedInstanceState.getInt("Position");
        songPlayer.seekTo(position);

        boolean isPlaying = savedInstanceState.getBoolean("isplaying");
        if (isPlaying) {
            songPlayer.start();
            playButton.setImageResource(R.drawable.pause);
        }

        // Setting Saved Volume
        setVolumeLevel(currentVolume);
    }

    /**
     * Refreshes purchases, releases the screen wake lock taken by a remote press, clears the
     * playlist-updated flag, and redraws the remote labels, the large text and both indicators.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshPurchases();

        if (screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }

        if (prefs.getBoolean("PREF_IS_PLAYLIST_UPDATED",false)) {
            prefs.edit().putBoolean("PREF_IS_PLAYLIST_UPDATED",false).commit();
        }

        updateRemoteLabels();

        updateLargeTextDisplay((largeTextDialog != null && largeTextDialog.isShowing()), currentSongIndex, silentRefresh);

        updateRemoteIndicators((!RemoteSettings.isUsbRemote(this) || usbPresenter.isDeviceConnected() ?
                                    (bluetoothRemoteConnected || usbPresenter.isFirstRemoteConnected()) : null), 0);
        updateRemoteIndicators(!RemoteSettings.isUsbRemote(this) || usbPresenter.isDeviceConnected() ?
                usbPresenter.isSecondRemoteConnected() : null, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("BTMusicPlayerActivity", "OnSaveInstanceState");
        // The keys written here, current, Position and isplaying, are read back in
        // onRestoreInstanceState.
        savedInstanceState.putInt("Position", songPlayer.getCurrentPosition());
        savedInstanceState.putBoolean("isplaying", songPlayer.isPlaying());
        savedInstanceState.putInt("current", currentSongIndex);
        savedInstanceState.putInt("volume", currentVolume);
        savedInstanceState.putInt("masterVolumeProgress", systemSongVolSeek.getProgress());

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each key belongs to one remote channel; when that channel's USB remote is connected, a
     * command for its stored address is built and sent, using the lower variant for one-way, short
     * vibration or short duration settings. Changes for a channel that is not connected are
     * ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d("BTMusicPlayerActivity", "SharedPreferenceChange");

        if (key.equals(getString(R.string.key_connection_type_first))) {
            if (!usbPresenter.isFirstRemoteConnected()) {
                return;
            }

            String modeCommand = (RemoteSettings.isOneWay(this, 0) ?
                    UsbCommands.INSTANCE.buildLowerPowerCommand(RemoteSettings.getRemoteAddress(appContext, 0)) :
                    UsbCommands.INSTANCE.buildPowerCommand(RemoteSettings.getRemoteAddress(appContext, 0)));
            usbPresenter.sendCommand(modeCommand );

        } else if (key.equals(getString(R.string.key_connection_type_second))) {
            if (!usbPresenter.isSecondRemoteConnected()) {
                return;
            }

            String modeCommand = (RemoteSettings.isOneWay(this, 1) ?
                    UsbCommands.INSTANCE.buildLowerPowerCommand(RemoteSettings.getRemoteAddress(appContext, 1)) :
                    UsbCommands.INSTANCE.buildPowerCommand(RemoteSettings.getRemoteAddress(appContext, 1)));
            usbPresenter.sendCommand(modeCommand);
        } else if (key.equals(getString(R.string.key_vibration_type_first))) {
            if (!usbPresenter.isFirstRemoteConnected()) {
                return;
            }

            String modeCommand = (RemoteSettings.isShortVibration(this, 0) ?
                    UsbCommands.INSTANCE.buildLowerVoltageCommand(RemoteSettings.getRemoteAddress(appContext, 0)) :
                    UsbCommands.INSTANCE.buildVoltageCommand(RemoteSettings.getRemoteAddress(appContext, 0)));
            usbPresenter.sendCommand(modeCommand);
        } else if (key.equals(getString(R.string.key_vibration_type_second))) {
            if (!usbPresenter.isSecondRemoteConnected()) {
                return;
            }

            String modeCommand = (RemoteSettings.isShortVibration(this, 1) ?
                    UsbCommands.INSTANCE.buildLowerVoltageCommand(RemoteSettings.getRemoteAddress(appContext, 1)) :
                    UsbCommands.INSTANCE.buildVoltageCommand(RemoteSettings.getRemoteAddress(appContext, 1)));
            usbPresenter.sendCommand(modeCommand);
        } else if (key.equals(getString(R.string.key_long_duration_first))) {
            if (!usbPresenter.isFirstRemoteConnected()) {
                return;
            }

            String modeCommand = (RemoteSettings.isShortDuration(this, 0) ?
                    UsbCommands.INSTANCE.buildLowerTempCommand(RemoteSettings.getRemoteAddress(appContext, 0)) :
                    UsbCommands.INSTANCE.buildTempCommand(RemoteSettings.getRemoteAddress(appContext, 0)));
            usbPresenter.sendCommand(modeCommand);
        } else if (key.equals(getString(R.string.key_long_duration_second))) {
            if (!usbPresenter.isSecondRemoteConnected()) {
                return;
            }

            String modeCommand = (RemoteSettings.isShortDuration(this, 1) ?
                    UsbCommands.INSTANCE.buildLowerTempCommand(RemoteSettings.getRemoteAddress(appContext, 1)) :
                    UsbCommands.INSTANCE.buildTempCommand(RemoteSettings.getRemoteAddress(appContext, 1)));
            usbPresenter.sendCommand(modeCommand);
        }
    }

    /**
     * The preference listener registered here is removed in onDestroy, not in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        googleApiClient.connect();

        Action.newAction("http://schema.org/ViewAction",
                "BTMusicPlayer Page",
                Uri.parse("http://host/path"),
                Uri.parse(appIndexUri));

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        seekHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Ends the app indexing view action and stops the Bluetooth retry loop while the activity is
     * not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Action viewAction =
                Action.newAction("http://schema.org/ViewAction","BTMusicPlayer Page",
                        Uri.parse("http://host/path") ,
                        Uri.parse(appIndexUri));
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);

        googleApiClient.disconnect();

        mainHandler.removeCallbacks(bluetoothReconnector);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        seekHandler.removeCallbacks(progressUpdater);
        // Converts the bar position to milliseconds with progressToTimer, seeks there, and
        // restarts the updater.
        int totalDuration = songPlayer.getDuration();
        int currentPosition = timeFormatter.progressToTimer(seekBar.getProgress(),
                totalDuration);

        // forward or backward to certain seconds
        songPlayer.seekTo(currentPosition);

        // update timer progress again
        scheduleProgressUpdate();
    }

    /**
     * Plays the TOC song over the current song, or stops it if it is already playing; the stored
     * TOC volume is applied once playback starts.
     */
    public void toggleTocSong() {

        String tocSong = AppSettings.getTocSongPath(appContext);

        try {
            if(Objects.equals(tocSong, ""))
                Toast.makeText(this, "Please set TOC song", Toast.LENGTH_SHORT).show();
            else if (tocPlayer.isPlaying()) {
                tocPlayer.stop();
                tocPlayer.reset();
            } else {
                tocPlayer.setDataSource(tocSong);
                tocPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                tocPlayer.prepareAsync();

                tocPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        tocPlayer.start();
                        int vol = AppSettings.getInt(BTMusicPlayerActivity.this, "TOC_VOLUME");
                        if (vol == -1)
                            vol = 8;
                        tocPlayer.setVolume(vol / 10f, vol / 10f);

                    }
                });

                tocPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        tocPlayer.stop();
                        tocPlayer.reset();
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped during a cross-fade. A paused player is started; with a next song, that song is
     * prepared in a second player and the two volumes are crossed over the fade length; on the
     * last song a plain fade is used.
     */
    public void startCrossFade() {
        if (crossFading) {
            return;
        }

        if (!songPlayer.isPlaying()) {
            playButton.callOnClick();
        } else if (currentSongIndex < songQueue.size() - 1) {
            final float originalFadeOutVolume;
            final float originalFadeInVolume;
            // Song volumes are turned into player volumes with tenthsToFloat, for example 6 to
            // 0.6; they cap how far each side moves during the fade.
            originalFadeOutVolume = ViewUtils.tenthsToFloat(songQueue.get(currentSongIndex).getVolume());
            originalFadeInVolume = ViewUtils.tenthsToFloat(songQueue.get(currentSongIndex + 1).getVolume());

            // The new player loads the next song while the current one keeps playing, and it
            // replaces songPlayer when the animation ends.
            final MediaPlayer fadePlayer = new MediaPlayer();
            crossFadeAnimator = createFadeAnimator();

            crossFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    fadeButton.setImageResource(R.drawable.img_btn_fade_pressed);
                    fadeButton.setClickable(false);
                    fadeButton.setLongClickable(false);
                    crossFading = true;

                    // The incoming player starts silent and is raised by the update listener.
                    fadePlayer.setVolume(0, 0);
                    fadePlayer.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The old player is stopped and released before the swap, and the completion
                    // listener moves to the new player so automatic advance keeps working.
                    fadePlayer.setOnPreparedListener(null);
                    songPlayer.stop();
                    songPlayer.release();
                    // The faded-in player becomes the main player
                    songPlayer = fadePlayer;

                    songPlayer.setOnCompletionListener(BTMusicPlayerActivity.this);
                    fadeButton.setClickable(true);
                    fadeButton.setLongClickable(true);
                    fadeButton.setImageResource(R.drawable.img_btn_fade);

                    // The index moves to the song now playing, and labels and overlay are updated
                    // as loadSong would, without preparing another player.
                    currentSongIndex++;
                    currentSongTitle = songQueue.get(currentSongIndex).getDisplayName();
                    int realIndex = currentSongIndex + 1;
                    songNumberLabel.setText(String.format(Locale.getDefault(), "%d", realIndex));
                    songTitle.setText(currentSongTitle);
                    updateSongInfo(currentSongTitle, realIndex);

                    songProgressBar.setMax(100);
                    songProgressBar.setProgress(0);

                    scheduleProgressUpdate();
                    // Setting the bar from code runs its listener with fromUser false, which sets
                    // the new player to the song's volume without saving it.
                    costumeSongVolSeek.setProgress((int) (originalFadeInVolume * costumeSongVolSeek.getMax()));

                    // Displaying Selected song title
                    updateLargeTextDisplay(true, currentSongIndex, false);

                    crossFading = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    fadePlayer.setOnPreparedListener(null);
                    if (fadePlayer.isPlaying()) {
                        fadePlayer.stop();
                    }
                    fadePlayer.release();
                    fadeButton.setClickable(true);
                    fadeButton.setLongClickable(true);
                    fadeButton.setImageResource(R.drawable.img_btn_fade);
                    crossFading = false;
                    // Removing the listeners keeps the end notification, which the platform sends
                    // after a cancel, from running the swap with a released player.
                    animation.removeAllListeners();
                }
            });

            crossFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Volumes change only while the current player plays. Example with outgoing
                    // level 0.6: at value 0.2, 1 - 0.2 = 0.8 is above 0.6, so nothing changes;
                    // from 0.4 on it follows 1 minus the value down to 0. The incoming side
                    // follows the value until it passes its own level.
                    if (songPlayer.isPlaying()) {
                        float animatedValue = (float) valueAnimator.getAnimatedValue();

                        float fadeOutValue = 1 - animatedValue;
                        if (fadeOutValue <= originalFadeOutVolume) {
                            songPlayer.setVolume(fadeOutValue, fadeOutValue);
                        }

                        if (animatedValue <= originalFadeInVolume) {
                            fadePlayer.setVolume(animatedValue, animatedValue);
                        }
                    }
                }
            });

            String fadeSong = songQueue.get(currentSongIndex + 1).getPath();
            // An empty path ends the attempt before anything plays.
            if (fadeSong.isEmpty()) {
                Toast.makeText(appContext,
                        R.string.err_cannot_find_track,
                        Toast.LENGTH_SHORT).show();
                fadePlayer.release();
                return;
            }
            try {
                fadePlayer.setDataSource(fadeSong);
                // The animation starts only once the new song is prepared.
                fadePlayer.prepareAsync();
                fadePlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        crossFadeAnimator.start();
                    }
                });
            } catch (Exception e) {
                // On failure the next song is deleted from the repository when the error is an
                // IOException, a toast is shown, and playback moves on by a normal next.
                fadePlayer.release();

                if (e instanceof IOException) {
                    deleteSong(songQueue.get(currentSongIndex + 1));
                }
                e.printStackTrace();

                Toast.makeText(appContext, R.string.err_cannot_cross_fade, Toast.LENGTH_SHORT).show();
                nextButton.callOnClick();
            }
        } else {
            // On the last song there is nothing to cross into, so the fade button's plain fade
            // runs.
            fadeButton.callOnClick();
        }


    }


    /**
     * Removing first keeps at most one update pending, so repeated calls never shorten the 100 ms
     * cycle.
     */
    public void scheduleProgressUpdate() {
        seekHandler.removeCallbacks(progressUpdater);
        seekHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Both schedulers wait one second before the first step.
     */
    public void scheduleVolumeDown() {
        volumeHandler.postDelayed(volumeDownRunnable, 1000);
    }

    public void scheduleVolumeUp( ) {
        volumeHandler.postDelayed(volumeUpRunnable,1000);
    }

    public void refreshPurchases() {
        billingHelper.queryPurchases("inapp");
    }

    public void showSelectSongMessage() {

        showMessage(R.string.msg_select_song);
    }

    /**
     * Shows a dialog with the notificationMessage extra of the current intent when it is not
     * blank.
     */
    public void showNotificationMessage() {
        String message = getIntent().getStringExtra("notificationMessage");
        if(!ViewUtils.isBlank(message)) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
    }

    /**
     * A found USB device marks both channels red until they connect.
     */
    @Override
    public void showWarning() {
        updateRemoteIndicators(false, 0);
        updateRemoteIndicators(false, 1);
        Toast.makeText(this, "USB Device found.", Toast.LENGTH_SHORT).show();
    }

    /**
     * A USB disconnect puts both channels into the neutral null state.
     */
    @Override
    public void hideWarning() {
        updateRemoteIndicators(null, 0);
        updateRemoteIndicators(null, 1);
        Toast.makeText(this, R.string.msg_usb_disconnected, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showStatus() {
        Toast.makeText(appContext, R.string.msg_fetch_purchase_details, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleRequest(int request) {
    }

    public void loadPlaylistSongs() {
        Single<List<CompleteSong>> songsRequest;
        Consumer<List<CompleteSong>> handleLoadSuccess;
        // Without a current playlist, the entries from getFirstPlaylistEntries are loaded; a
        // non-empty result replaces the queue, the owning playlist is looked up by the first
        // song's playlistId, and song 0 is loaded. If that lookup fails, a placeholder Playlist
        // with an empty name is used and no song is loaded.
        if (currentPlaylist == null) {
            songsRequest = dataRepository.getPlaylistSongRepository().getFirstPlaylistEntries()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            handleLoadSuccess = list -> {
                if (list.size() > 0) {
                    songQueue.clear();
                    songQueue.addAll(list);
                    dataRepository.getPlaylistStore().getPlaylist(songQueue.get(0).getPlaylistId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(playlist -> {
                                currentPlaylist = playlist;
                                loadSong(0);
                            }, error -> {
                                Log.e("BTMusicPlayerActivity", "Could not fetch playlist from playlist table.");
                                currentPlaylist = new Playlist(songQueue.get(0).getPlaylistId(), "",
                                        false, System.currentTimeMillis());
                            });

                }
            };
        } else {
            // With a playlist set, its entries replace the queue but no song is loaded, so the
            // player keeps its current source.
            songsRequest = dataRepository.getPlaylistSongRepository().getPlaylistEntries(currentPlaylist.getRowId())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            handleLoadSuccess = list -> {
                songQueue.clear();
                songQueue.addAll(list);
            };
        }
        songsRequest.subscribe(handleLoadSuccess);
    }

    /**
     * Errors while committing the fragment are only logged.
     */
    public void showSongList() {
        try {
            PlaylistFragment playlistFragment = new PlaylistFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, playlistFragment, PlaylistFragment.Companion.getTag())
                    .commit();
        } catch (Exception e) {
            Log.e("Tag", e.getMessage());
        }
    }

    /**
     * Reconnects with the chosen type only when not already connected; in Bluetooth mode the saved
     * address is tried once.
     */
    public void reconnectRemote() {
        if (RemoteSettings.isUsbRemote(this)) {
            if (!usbPresenter.isDeviceConnected()) {
                usbPresenter.connect();
            }
        } else if (!bluetoothRemoteConnected) {
            reconnectLastDevice();
        }
    }




    /**
     * Finds the overlay's views and wires them to the same actions as the main controls: volume
     * buttons step per click, left and right skip on tap and seek on long press, and center
     * toggles playback on tap and the TOC song on long press.
     */
    public void initOverlayViews() {
        closeOverlayButton = (ImageView) overlayDialog.findViewById(R.id.btn_close_overlay);
        volumeUpButton = (ImageView) overlayDialog.findViewById(R.id.btn_volume_up);
        volumeDownButton = (ImageView) overlayDialog.findViewById(R.id.btn_volume_down);
        leftButton = (ImageView) overlayDialog.findViewById(R.id.btn_left);
        rightButton = (ImageView) overlayDialog.findViewById(R.id.btn_right);
        centerButton = (ImageView) overlayDialog.findViewById(R.id.btn_center);
        remoteFadeButton = (ImageView) overlayDialog.findViewById(R.id.btn_remote_fade);
        remoteCrossFadeButton = (ImageView) overlayDialog.findViewById(R.id.btn_remote_cross_fade);
        overlayLargeTextName = (TextView) overlayDialog.findViewById(R.id.ov_large_text_name);
        overlayMediumNext = (TextView) overlayDialog.findViewById(R.id.ov_medium_next);

        closeOverlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayDialog.dismiss();
            }
        });

        // Each click delivered by RepeatClickTouchListener changes the level by one step.
        volumeUpButton.setOnTouchListener(new RepeatClickTouchListener(1000,100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setVolumeLevel(currentVolume + 1);
            }
        }));

        volumeDownButton.setOnTouchListener(new RepeatClickTouchListener(1000,100, new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                setVolumeLevel(currentVolume - 1);
            }
        }));

        leftButton.setOnTouchListener(new SeekTouchListener(false,1000,100));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousButton.callOnClick();
                showOverlayIcon(true, R.drawable.x_prev, "");

            }
        });

        leftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOverlayIcon(true, R.drawable.img_btn_backward_pressed, "");
                fadeBlocked = false;
                rewindStepMs = 500;
                int position = songPlayer.getCurrentPosition();
                if (position - rewindStepMs >= 0) {
                    songPlayer.seekTo(position - rewindStepMs);
                } else {
                    songPlayer.seekTo(0);
                }
                return true;
            }
        });

        rightButton.setOnTouchListener(new SeekTouchListener(false,1000,100));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButton.callOnClick();
                showOverlayIcon(true, R.drawable.x_next, "");

            }
        });

        rightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOverlayIcon(true, R.drawable.img_btn_forward_pressed, "");
                fadeBlocked = false;
                forwardStepMs = 500;
                int position = songPlayer.getCurrentPosition();

                if (forwardStepMs + position <= songPlayer.getDuration()) {
                    songPlayer.seekTo(position + forwardStepMs);
                } else {
                    songPlayer.seekTo(songPlayer.getDuration());
                }
                return true;
            }
        });

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        centerButton.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                showOverlayIcon(true, R.drawable.x_toc, "");
                final String tocSong = AppSettings.getTocSongPath(appContext);
                try {
                    if(Objects.equals(tocSong, ""))
                        Toast.makeText(BTMusicPlayerActivity.this, "Please set TOC song", Toast.LENGTH_SHORT).show();
                    else if (tocPlayer.isPlaying()) {
                        tocPlayer.stop();
                        tocPlayer.reset();
                    } else {
                        tocPlayer.setDataSource(tocSong);
                        tocPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        tocPlayer.prepareAsync();

                        tocPlayer.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                tocPlayer.start();
                                int vol = AppSettings.getInt(BTMusicPlayerActivity.this, "TOC_VOLUME");
                                if (vol == -1)
                                    vol = 8;
                                tocPlayer.setVolume(vol / 10f, vol / 10f);

                            }
                        });

                        tocPlayer.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                tocPlayer.stop();
                                tocPlayer.reset();
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return  true;
            }
        });

        remoteFadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Vibrates for 20 ms before running the fade button.
                vibrator.vibrate(20);
                fadeButton.callOnClick();
            }
        });

        remoteCrossFadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The cross-fade button long-clicks the fade button, which onLongClick turns into
              // startCrossFade.
              fadeButton.performLongClick();
            }
        });


    }

    /**
     * songNumber is the one-based number, so used as an index it picks the following song.
     * Example: index 2 gives number 3 and next title songQueue[3]; on the last song the next text
     * is left unchanged.
     */
    public void updateSongInfo( String songName, int songNumber) {
        ((TextView) overlayDialog.findViewById(R.id.btn_song_index)).setText(String.valueOf(songNumber));
        ((TextView) overlayDialog.findViewById(R.id.btn_song_title)).setText(String.valueOf(songName));


        if (songName != null) {
            overlayLargeTextName.setText(songName);
            overlayLargeTextName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            overlayLargeTextName.setSingleLine(true);
            overlayLargeTextName.setMarqueeRepeatLimit(5);
            overlayLargeTextName.setSelected(true);

            if (songNumber >= 0 && songQueue.size() > songNumber) {
                String nextSong = songQueue.get(songNumber).getDisplayName();
                overlayMediumNext.setText(nextSong);
            }
        }
    }

    /**
     * Billing errors are only logged.
     */
    public void startPurchase(String sku, String type) {
        try {
            billingHelper.purchase(sku, type);
        } catch (Exception e) {
            Log.e("Tag", e.getMessage());
        }
    }


    /**
     * With fadeIn false, the volume goes from 1 down to 0 over the fade length and the next song
     * loads at the end; fadeIn true starts at 0 and rises. Values apply only below the song's own
     * level: with level 0.8, fraction 0.1 gives 0.9 and is skipped, fraction 0.3 gives 0.7 and is
     * set.
     */
    public void fadeOut(final boolean fadeIn) {
        fadeOutAnimator = createFadeAnimator();

        final float targetVolume = ViewUtils.tenthsToFloat(songQueue.get(currentSongIndex).getVolume());

        if (fadeIn) {
            songPlayer.setVolume(0f, 0f);
        }
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                Log.d("BTMusicPlayerActivity", "************Fade ENDED");
                nextButton.callOnClick();
                fadeButton.setClickable(true);
                fadeButton.setLongClickable(true);
                fadeButton.setImageResource(R.drawable.img_btn_fade);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("BTMusicPlayerActivity", "Fade Cancelled");
                fadeButton.setClickable(true);
                fadeButton.setLongClickable(true);
                fadeButton.setImageResource(R.drawable.img_btn_fade);
                // Removing the listeners keeps onAnimationEnd, which follows a cancel, from
                // skipping to the next song.
                animation.removeAllListeners();
            }
        });

        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (songPlayer.isPlaying()) {
                    float animatedValue = fadeIn ? valueAnimator.getAnimatedFraction() : 1.0f - valueAnimator.getAnimatedFraction();
                    // Never go above the song's own volume
                    if (animatedValue < targetVolume) {
                        songPlayer.setVolume(animatedValue, animatedValue);
                    }
                }
            }
        });
         fadeOutAnimator.start();
    }

    /**
     * Change the color of the large text window based on the remote connection state.
     *
     * @param assumePlaying true to show the playing color even when the player is not playing.
     */
    public void updateWindowBackground(final boolean assumePlaying) {

        // && binds tighter than ||, so a Bluetooth link alone selects the first branch. A
        // connected remote gives green while playing or assumed playing and orange otherwise; an
        // attached USB remote that is not connected gives green; anything else gives red.
        if (usbPresenter != null && usbPresenter.isRemoteConnected()||bluetoothRemoteConnected) {
            largeTextDialog.getWindow().setBackgroundDrawableResource(
                    songPlayer.isPlaying() || assumePlaying ? android.R.color.holo_green_light : android.R.color.holo_orange_light);
        } else if (isUsbRemoteAttached()) {
            largeTextDialog.getWindow().setBackgroundDrawableResource(android.R.color.holo_green_light);
        } else {
            largeTextDialog.getWindow().setBackgroundDrawableResource(android.R.color.holo_red_light);
        }

    }


    /**
     * Example: with a stream maximum of 15, level 16 only shows the maximum toast and leaves
     * currentVolume unchanged, while going from 9 to 10 sets the stream, the bar and the label and
     * flashes the volume-up icon. On model names with the checked marker the limit is 25.
     */
    public void setVolumeLevel(int progress) {
        if (progress < 0) {
            Toast.makeText(appContext, R.string.msg_volume_minimum, Toast.LENGTH_SHORT).show();
        } else if(getDeviceModelName().toUpperCase().contains("AMAZON")){
            if(progress <= 25){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                systemSongVolSeek.setProgress(progress);
                systemVolumeLabel.setText(String.valueOf(progress));
                // Showing volume in overlay
                if (progress > currentVolume) {
                    showOverlayIcon(true, R.drawable.x_vol_up, "Volume: " + progress);
                } else if (progress < currentVolume) {
                    showOverlayIcon(true, R.drawable.x_vol_down, "Volume: " + progress);
                }

                currentVolume = progress;

            } else {
                Toast.makeText(appContext, R.string.msg_volume_maximum, Toast.LENGTH_SHORT).show();
            }
        }else {

            if (progress <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                systemSongVolSeek.setProgress(progress);
                systemVolumeLabel.setText(String.valueOf(progress));
                // Showing volume in overlay
                if (progress > currentVolume) {
                    showOverlayIcon(true, R.drawable.x_vol_up, "Volume: " + progress);
                } else if (progress < currentVolume) {
                    showOverlayIcon(true, R.drawable.x_vol_down, "Volume: " + progress);
                }

                currentVolume = progress;

            } else {
                Toast.makeText(appContext, R.string.msg_volume_maximum, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Load song with specific index
     */
    public void loadSong( int songIndex) {
            // The index is stored even when out of range; only an in-range index resets the
            // player, which setDataSource needs in the idle state, and prepares it synchronously
            // on the main thread.
            currentSongIndex = songIndex;
            if (songQueue.size() > 0 && songIndex >= 0 && songQueue.size() > songIndex) {
            CompleteSong song = songQueue.get(songIndex);
            if (songQueue != null && songQueue.size() > songIndex) {
                try {
                    songPlayer.reset();

                    String songPath = song.getPath();
                    songPlayer.setDataSource(songPath);

                    songPlayer.prepare();

                    // Setting song volume according to the song's own volume
                    costumeSongVolSeek.setProgress(song.getVolume());
                    songPlayer.setVolume(ViewUtils.tenthsToFloat(song.getVolume()).floatValue(),
                            ViewUtils.tenthsToFloat(song.getVolume()).floatValue());

                    // Displaying Song title
                    currentSongTitle = song.getDisplayName();

                    // The screen shows index + 1, so index 0 appears as song 1.
                    int realIndex = currentSongIndex + 1;
                    songNumberLabel.setText(String.format(Locale.getDefault(), "%d", realIndex));
                    songTitle.setText(currentSongTitle);
                    updateSongInfo(currentSongTitle, realIndex);

                    songProgressBar.setProgress(0);
                    songProgressBar.setMax(100);

                    // Displaying Selected song title
                    updateLargeTextDisplay(true, currentSongIndex, false);

                    // Updating progress bar
                    scheduleProgressUpdate();

                } catch (IllegalStateException | IOException | IllegalArgumentException e) {
                    // A file that cannot be opened is deleted from the repository, and deleteSong
                    // then reloads the queue.
                    if (e instanceof IOException) {
                        deleteSong(songQueue.get(currentSongIndex));
                    }
                    e.printStackTrace();
                }
            }
            else {
            showSelectSongMessage();
        }
    } }
    /**
     * Lets UsbPresenter reach the activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Marks the channel green and names the first or second remote in a toast.
     */
    @Override
    public void showRemoteConnected(int index) {
        updateRemoteIndicators(true, index);
        Toast.makeText(this, index == 0 ? R.string.first_Connected : R.string.second_Connected, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();

    }

    /**
     * Also closes a pairing dialog that is still showing, since the remote it waits for is gone.
     */
    @Override
    public void showRemoteDisconnected(int index) {
        updateRemoteIndicators(false, index);
        Toast.makeText(this, index == 0 ? R.string.first_disconnected : R.string.second_disconnected, Toast.LENGTH_SHORT).show();
        if (remoteAlertDialog != null && remoteAlertDialog.isShowing()) {
            remoteAlertDialog.dismiss();
        }
    }

    @Override
    public void showLowBattery(int index) {
        Toast.makeText(appContext,(index == 0) ? "First remote battery is low" : "Second remote battery is low", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pairing finished; the press-button dialog opened by showHighPowerDialog is closed.
     */
    @Override
    public void showPairingCompleted(int index) {
        Toast.makeText(appContext, String.format(getString(R.string.two_way_success), (index == 0) ? "first" : "Second"), Toast.LENGTH_SHORT).show();
        remoteAlertDialog.dismiss();
    }

    @Override
    public void showNotice(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();

    }

    /**
     * status null means unknown: the error marker shows and the channel button is neutral.
     * Otherwise true paints green and false red, and the marker hides if any remote is connected.
     * Channel 0 is remote_on and any other value sec_remote_on; the window background is refreshed
     * every time.
     */
    public void updateRemoteIndicators(Boolean status, int channel) {

        if (status == null) {
            noBtErrorIcon.setVisibility(View.VISIBLE);
            findViewById(channel == 0 ? R.id.remote_on : R.id.sec_remote_on).
                    setBackground(getResources().getDrawable(R.drawable.remote_normal));
        } else {
            noBtErrorIcon.setVisibility((usbPresenter.isRemoteConnected() || status || bluetoothRemoteConnected) ?
                    View.INVISIBLE : View.VISIBLE);
            findViewById(channel == 0 ? R.id.remote_on : R.id.sec_remote_on).
                    setBackground(getResources().getDrawable(status ? R.drawable.remote_green : R.drawable.remote_red));
        }

        updateWindowBackground(false);
    }

    /**
     * Stores name and address only when Bluetooth is enabled; otherwise it warns only in Bluetooth
     * remote mode.
     */
    public void checkBluetoothState(Context context) {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            String bluetoothAddress = bluetoothAdapter.getAddress();
            connectionInfo = bluetoothAdapter.getName() + " : " + bluetoothAddress;
        } else if(RemoteSettings.isBluetoothRemote(this)){
            Toast.makeText(context.getApplicationContext(), "Bluetooth is not Enabled. Please Turn Device Bluetooth On ", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Avoids repeating the manufacturer: manufacturer Maker with model Maker 5 gives Maker 5, and
     * with model X5 gives Maker X5.
     */
    public String getDeviceModelName() {

        String manufacturer = Build.MANUFACTURER ;

        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model ;
        } else {

            return manufacturer + " " + model ;
        }
    }

    /**
     * Dumps the current log buffer with logcat -d, marks crash starts and runtime lines, and
     * writes the text into a fixed file under the app's external files folder; when that folder is
     * not writable nothing is written and null is returned.
     */
    public File createDiagnosticLogFile() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        StringBuilder logStringBuilder = new StringBuilder();

        try {

            Process process = Runtime.getRuntime().exec("logcat -d ");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {

                // A line starting a crash becomes a banner line with its dashes removed, a runtime
                // error line is preceded by two blank lines, and every other line is copied as it
                // is.
                if (line != null && line.contains("beginning of crash")) {
                    String afterReplace = line.replace("beginning of crash", "========== Todo Cloud ==========").replace("-", "");
                    logStringBuilder.append(afterReplace + " \n");
                } else {
                    if (line != null && line.contains("AndroidRuntime")) {
                        try {
                            String androidRuntimeStr = line.replace("AndroidRuntime", " ");
                            logStringBuilder.append("\n\n");
                            logStringBuilder.append(androidRuntimeStr + " \n");
                        } catch (Exception e) {
                            Log.e("LOg", e.getMessage());
                        }
                    } else {
                        logStringBuilder.append(line + " \n");
                    }
                }
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
        }
        String log = logStringBuilder.toString();

        FileOutputStream fileOutputStream = null;
        File logReport = null;
        File path = getExternalFilesDir(null);

        if (path.canWrite()) {
            File dir = new File(path.getAbsolutePath() + "/UCBT-Diagnostics");
            dir.mkdirs();
            logReport = new File(dir, "BtMusic_log_app_2018.txt");
            try {
                fileOutputStream = new FileOutputStream(logReport);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fileOutputStream.write(log.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return logReport;
    }

    /**
     * Receives the Bluetooth remote connection state changes.
     */
    private static class MessageHandler extends Handler {
        /**
         * Static handler holding the activity in a plain field; only messages whose what is 1 are
         * state changes, and arg1 carries the state.
         */
        private BTMusicPlayerActivity activity;

        public MessageHandler(BTMusicPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            // Other message types are only logged.
            if (message.what != 1) {
                Log.d("BTMusicPlayerActivity", "Message is: " + message.what);
                return;
            }
            // arg1 holds the connection state
            switch (message.arg1) {
                // State 0 is treated as a lost link: the flag is cleared, and in Bluetooth mode
                // one reconnect is tried, the indicator turns red, and the 5-second retry loop
                // starts when the stored device count is 0 or less.
                case 0:
                    bluetoothRemoteConnected = false;
                    if (RemoteSettings.isBluetoothRemote(activity)) {
                        activity.reconnectLastDevice();
                        activity.updateRemoteIndicators(false, 0);
                        if (AppSettings.getIntValue(activity, "TOTAL_CONNECTED_BLUETOOTH_DEVICE") <= 0) {
                            activity.mainHandler.postDelayed(activity.bluetoothReconnector, 5000);
                        }
                    }
                    break;
                case 1:
                    Log.d("BTMusicPlayerActivity", "STATE_LISTEN");
                    break;
                case 2:
                    Log.d("BTMusicPlayerActivity", "STATE_CONNECTING");
                    break;
                case 3:
                    // Connected: the shared flag and the green indicator are set; the retry loop
                    // is stopped only when the stored device count is at least 1.
                    Log.d("BTMusicPlayerActivity", "STATE_CONNECTED");
                    bluetoothRemoteConnected = true;
                    activity.updateRemoteIndicators(true, 0);
                    if (AppSettings.getIntValue(activity, "TOTAL_CONNECTED_BLUETOOTH_DEVICE") >= 1) {
                        activity.mainHandler.removeCallbacks(activity.bluetoothReconnector);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
