/*
 * Checks that App is the application Robolectric creates and that its Room database can insert a
 * playlist and read it back.
 */
package com.quavitec.bt.newCode.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.Playlist;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void appOpensItsDatabaseAndStoresAPlaylist() {
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        // The queries run on an io thread and the test blocks for their result, keeping database
        // access off the main thread.
        List<Playlist> all = Single.fromCallable(() -> {
            App.getDatabase().getPlaylistDao().insert(new Playlist(0, "Show", false, 5L));
            return App.getDatabase().getPlaylistDao().getAllAsync().blockingGet();
        }).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, all.size());
        assertEquals("Show", all.get(0).getName());
        assertEquals(5L, all.get(0).getModifiedOn());
    }
}
