// Stand-in for the voice engine's audio device manager: device init asks the activity for the microphone permission when missing.
package com.tencent.apollo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ApolloVoiceDeviceMgr
{
    public static void ApolloVoiceDeviceInit(Context context, Activity activity)
    {
        if (activity != null && Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
        }
    }
}
