package com.prirovio.bee;

import android.Manifest;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting for the app's background work, and playing the web page. */
final class Pages {

    private Pages() {
    }

    /**
     * Grants the storage permissions, points external storage back at Constants.app_directory, which
     * the app fixed when it first loaded, and empties FileProvider's cache of roots, so that its URIs
     * are made for that folder.
     */
    static void useAppDirectory() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Constants.app_directory).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.app_directory));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out");
    }

    /** The page calls a bridge handler, as the bridge's protocol has it. */
    static void callHandler(WebView webView, String handler, String data) {
        String url = "jsbridge://call?handler=" + handler + "&id=7&data=" + Uri.encode(data);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The javascript: URL that the WebView loaded last. */
    static String lastJs(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
