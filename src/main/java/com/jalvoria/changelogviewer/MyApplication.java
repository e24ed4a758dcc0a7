package com.jalvoria.changelogviewer;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate(){
        super.onCreate();

        // Null until this runs; content providers are created earlier and see null.
        MyApplication.appContext = getApplicationContext();
    }
    
    public static Context getAppContext() {
        return MyApplication.appContext;
    }
}
