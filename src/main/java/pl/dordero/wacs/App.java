/*
 * Exposes the running Application through a static field assigned in onCreate.
 */
package pl.dordero.wacs;

import android.app.Application;

public class App extends Application {

    public static App instance;

    @Override public final void onCreate() {
        super.onCreate();
        this.instance = this;
    }

}
