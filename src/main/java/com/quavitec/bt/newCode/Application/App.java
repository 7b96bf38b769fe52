/*
 * Builds the Room database "UCBT-db" once when the application starts and hands it out through
 * static access, so callers need no Context. onCreate fills instance and db, and until it has run
 * getDatabase returns null.
 */
package com.quavitec.bt.newCode.Application;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.quavitec.bt.newCode.data.AppDatabase;

/*
 Allows creation of db instance.
 */
public final class App extends MultiDexApplication {
    public static App instance;

    public static AppDatabase db;

    public static final Companion Companion = new Companion();

    public static final AppDatabase getDatabase() {
        return db;
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }





    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
        db = Room.databaseBuilder(this, AppDatabase.class, "UCBT-db").build();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Forwards to the static App.getDatabase, so both paths read the same db field.
         */
        public final AppDatabase getDatabase() {
            return App.getDatabase();
        }
    }

}
