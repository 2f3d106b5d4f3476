package com.priletec.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Shared by the tests: a fresh module for each test, as a game gets it when its process starts
 * (Robolectric keeps static fields from test to test), and what the engine and analytics receive.
 */
final class AdsTestSupport {

    static void resetModule() throws Exception {
        staticField(AdController.class, "instance").set(null, null);
        staticField(AdsManager.class, "instance").set(null, null);
        ((AtomicBoolean) staticField(BaseAdsEvent.class, "mIsLoadIntersAd").get(null)).set(true);
        ((AtomicBoolean) staticField(BaseAdsEvent.class, "mIsLoadRvAd").get(null)).set(true);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The OnAdsMessage states that the game received, in order.
     */
    static List<String> engineMessages() {
        return logLines("Unity").stream()
                .filter(line -> line.startsWith("AdsCallbackCenter.OnAdsMessage "))
                .map(line -> line.substring("AdsCallbackCenter.OnAdsMessage ".length()))
                .collect(Collectors.toList());
    }

    static List<String> logLines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static long countLines(String tag, String line) {
        return logLines(tag).stream().filter(line::equals).count();
    }
}
