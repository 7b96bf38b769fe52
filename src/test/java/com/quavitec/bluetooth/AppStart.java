package com.quavitec.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dropbox.core.android.AuthActivity;
import com.quavitec.stubs.AudioMediaProvider;
import com.quavitec.stubs.dropbox.LocalDropboxRequestor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as a user would on a phone, with Robolectric as the host (see the README):
 * mvn -q test -Dtest=AppStart -Dmusic=FOLDER [-Dtaps=id1,id2,...] [-Dpng=PREFIX]
 * The audio files of FOLDER become the device's music (the media-store stand-in serves them, the
 * MediaPlayer is told each one's real length), Dropbox's server is the stand-in on target/dropbox,
 * the launcher starts, and the texts on screen are printed and saved as PREFIX-0.png; then each
 * entry is done in order (a view id or menu item tapped, "back", "id=text" typed into a field, or
 * the text of a list item on screen tapped), the screen printed and saved after each. Screens the
 * app opens are opened, their results handed back, and its services run, as the system does.
 * The class name is outside the test suite's pattern, so only -Dtest runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.Scanner.class)
public class AppStart {
    /** The device's media scanner: MediaPlayer learns the length of each audio file it is given, then it reports the file as scanned. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                learnLength(new File(path));
                callback.onScanCompleted(path, null);
            }
        }

        /** Tells MediaPlayer the audio file's real length; a file whose length can't be read here is not playable. */
        static void learnLength(File file) {
            try {
                PlayerHost.registerAudio(file);
            } catch (Exception unreadable) {
                System.out.println("(length not readable here, not playable: " + file.getName() + ")");
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        String folder = System.getProperty("music");
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    File copy = new File(music, file.getName());
                    Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Scanner.learnLength(copy);
                }
            }
        }
        Robolectric.setupContentProvider(AudioMediaProvider.class, AudioMediaProvider.AUTHORITY);
        // The user has Bluetooth on, for the remote; the phone has its id, as every phone has.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        // Dropbox's server is the stand-in, on a folder here.
        File dropbox = new File("target/dropbox").getAbsoluteFile();
        dropbox.mkdirs();
        System.setProperty(LocalDropboxRequestor.FOLDER_SETTING, dropbox.getPath());
        System.out.println("== Dropbox stand-in's folder: " + dropbox);
        PlayerHost.Starts starts = new PlayerHost.Starts();

        // The screens the app opens, on top of each other, with the intents that opened them.
        Deque<Activity> screens = new ArrayDeque<>();
        Deque<Intent> openedBy = new ArrayDeque<>();
        Activity player = follow(PlayerHost.start(new Intent(app, Loading.class)), screens, openedBy, starts);
        String png = System.getProperty("png", "target/screen");
        show(player, "start", png + "-0.png");
        String[] taps = System.getProperty("taps", "").split(",");
        for (int i = 0; i < taps.length; i++) {
            if (taps[i].trim().isEmpty()) {
                continue;
            }
            String[] typed = taps[i].trim().split("=", 2);
            int id = app.getResources().getIdentifier(typed[0], "id", app.getPackageName());
            View view = screen(player).findViewById(id);
            if (taps[i].trim().equals("back")) {
                player.onBackPressed();
            } else if (view instanceof EditText && typed.length == 2) {
                ((EditText) view).setText(typed[1]);
            } else if (view != null) {
                view.performClick();
            } else if (!tapMenuItem(app, id) && !tapListItem(screen(player), taps[i].trim())) {
                System.out.println("== no view " + taps[i] + " on screen");
                continue;
            }
            player = follow(player, screens, openedBy, starts);
            show(player, "after tapping " + taps[i], png + "-" + (i + 1) + ".png");
        }
    }

    /**
     * The host does what the system does on a phone, until the app asks for nothing more: opens
     * the screens it starts (the one below paused and stopped), on a screen's finish hands its
     * result back to the one below and resumes that one, and runs the services it starts. Returns
     * the screen on top.
     */
    private static Activity follow(Activity top, Deque<Activity> screens, Deque<Intent> openedBy,
            PlayerHost.Starts starts) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        for (int startId = 1; ; startId++) {
            PlayerHost.settle(() -> false);
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            Intent service = shadowOf(app).peekNextStartedService();
            if (next != null && next.intent.getComponent() != null) {
                system.callActivityOnPause(top);
                system.callActivityOnStop(top);
                if (top.isFinishing()) {
                    system.callActivityOnDestroy(top);
                } else {
                    screens.push(top);
                    openedBy.push(next.intent);
                }
                top = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), starts.copyOf(next.intent)).setup().get();
            } else if (next != null && !signIn(system, top, next.intent)) {
                System.out.println("== the app asks the system to open " + next.intent);
            } else if (next == null && top.isFinishing() && !screens.isEmpty()) {
                ShadowActivity finished = shadowOf(top);
                system.callActivityOnPause(top);
                system.callActivityOnStop(top);
                system.callActivityOnDestroy(top);
                top = screens.pop();
                shadowOf(top).receiveResult(openedBy.pop(), finished.getResultCode(), PlayerHost.copy(finished.getResultIntent()));
                system.callActivityOnRestart(top);
                system.callActivityOnStart(top);
                system.callActivityOnResume(top);
            } else if (next == null && service != null) {
                shadowOf(app).getNextStartedService();
                Service running = Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, startId).get();
                // A job's service (backup, restore) runs to its end on its own thread.
                for (int wait = 0; running instanceof IntentService && wait < 12 && !shadowOf(running).isStoppedBySelf(); wait++) {
                    PlayerHost.settle(() -> shadowOf(running).isStoppedBySelf());
                }
            } else if (next == null) {
                return top;
            }
        }
    }

    /**
     * Stands in for Dropbox's sign-in page, which the SDK opens in the browser (Dropbox's server
     * can't be had here): the user signs in and allows the app, and the page sends the browser
     * back to the app's db- address with a token, the way the SDK reads it.
     */
    private static boolean signIn(Instrumentation system, Activity top, Intent page) {
        Uri uri = page.getData();
        if (!(top instanceof AuthActivity) || uri == null || !"www.dropbox.com".equals(uri.getHost())) {
            return false;
        }
        Uri back = Uri.parse("db-" + uri.getQueryParameter("k") + "://1/connect").buildUpon()
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", "token-" + UUID.randomUUID())
                .appendQueryParameter("uid", "1")
                .appendQueryParameter("state", uri.getQueryParameter("state")).build();
        System.out.println("== Dropbox's sign-in page (stand-in) allows the app");
        system.callActivityOnPause(top);
        system.callActivityOnNewIntent(top, new Intent(Intent.ACTION_VIEW, back));
        system.callActivityOnResume(top);
        return true;
    }

    /** A tap on an item of the menu that is open (the main menu or the TOC menu). */
    private static boolean tapMenuItem(Application app, int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            ListView list = PlayerHost.findList(popup.getContentView());
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    popup.dismiss();
                    return true;
                }
            }
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing() && menu.getMenu().findItem(id) != null) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
            menu.dismiss();
            return true;
        }
        return false;
    }

    /** A tap on the item of the list on screen (a dialog's choices) that shows this text. */
    private static boolean tapListItem(View screen, String text) {
        ListView list = PlayerHost.findList(screen);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return true;
            }
        }
        return false;
    }

    /** The window on top: the latest dialog still showing, else the activity's. */
    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }

    private static void show(Activity activity, String title, String pngPath) throws Exception {
        View root = screen(activity);
        System.out.println("== screen " + title);
        print(root);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            ListView list = PlayerHost.findList(popup.getContentView());
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                MenuItem item = (MenuItem) list.getAdapter().getItem(i);
                System.out.println("menu " + activity.getResources().getResourceEntryName(item.getItemId()) + ": " + item.getTitle());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(pngPath).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(name + ": [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
