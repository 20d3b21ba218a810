package com.fendavan.sdk.permissions;

import android.content.Context;
import android.content.Intent;

public class RokoPermissions {

    /**
     * Запускает активити запроса разрешений.
     * Параметры permissions и action не используются.
     * @param context контекст, из которого запускается активити
     * @param permissions список разрешений
     * @param action класс имплементирующий Action
     */
    public static void request(Context context, String[] permissions, Class<Action> action) {
        // NEW_TASK is required because context may not be an Activity, for example the application
        // or a service.
        context.startActivity(new Intent(context, RequestPermissionsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
