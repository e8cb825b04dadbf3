package com.connectsdk.service.googletv;

import android.content.Context;

import com.entertailion.java.anymote.client.Platform;

/**
 * The Android side of the Anymote client: the platform object AnymoteClientService.getInstance
 * takes. It holds the context it was built with (which may be null).
 */
public class AndroidPlatform implements Platform {

    private final Context context;

    public AndroidPlatform(Context context) {
        this.context = context;
    }
}
