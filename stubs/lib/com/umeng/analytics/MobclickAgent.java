// Stand-in for Umeng analytics' MobclickAgent: records the events instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = new ArrayList<>();

    /**
     * Empty; Umeng counts sessions from this pair.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }
}
