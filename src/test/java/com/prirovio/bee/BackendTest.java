/*
 * Runs the splash screen, main screen, update dialog and OSSService against the server that
 * Backend.start() brings up, whose URLs the tests expect to begin with the bee.server property.
 * Tests use waitFor to idle the main looper until background network work shows its result, then
 * compare downloaded files with the copies under stubs/backend.
 */
package com.prirovio.bee;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.activity.SplashActivity;
import com.prirovio.bee.custom.UpdateDialog;
import com.prirovio.bee.utils.BeeUtils;
import com.prirovio.bee.utils.OSSService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static com.prirovio.bee.Pages.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static final String SERVER = System.getProperty("bee.server");

    @Before
    public void setUp() throws Exception {
        // Called before each test, so each test starts with the server running.
        Backend.start();
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown"); // Glide is kept across tests
    }

    @Test
    public void splashSavesTheImageAndUpdateInfoAndKeepsAnImageItHas() throws Exception {
        final File image = new File(Constants.app_directory + "/download/openImg.jpg");
        // Deleted so that the first launch has to fetch the image and cannot keep a copy from an
        // earlier run.
        image.delete();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The update flag and the displayed image are checked together, so the asserts below run
        // only once both are in place.
        waitFor(() -> BeeUtils.getIsUpdate(splash) && ((ImageView) splash.findViewById(R.id.img_splash)).getDrawable() != null);
        assertEquals(SERVER + "/files/openImg.png", BeeUtils.getOpenImg(splash));
        final byte[] served = Files.readAllBytes(Paths.get("stubs/backend/openImg.png"));
        waitFor(() -> image.length() == served.length); // saveImg writes it on its own download's thread
        assertArrayEquals(served, Files.readAllBytes(image.toPath()));
        assertEquals(SERVER + "/files/bee.apk", BeeUtils.getApkUrl(splash));
        assertTrue(BeeUtils.getUpdateHint(splash).contains("消息中心"));

        // next launch: same URL and file, and the app is as new as the server's release
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The served bytes plus a suffix; a new download would overwrite the file and drop the
            // suffix.
            out.write(served);
            out.write("kept".getBytes());
        }
        // Clears the flag from the first launch, so the false value asserted at the end comes from
        // the second launch.
        BeeUtils.saveUpdateInfo(splash, false, null, null);
        PackageInfo info = shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName());
        info.versionCode = 2;
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ((ImageView) again.findViewById(R.id.img_splash)).getDrawable() != null);
        // Gives any download that would rewrite the file time to finish before the file is read.
        Thread.sleep(200);
        byte[] kept = Files.readAllBytes(image.toPath());
        assertArrayEquals(served, Arrays.copyOf(kept, served.length));
        // The suffix surviving shows that the second launch kept the existing file.
        assertEquals("kept", new String(kept, served.length, kept.length - served.length));
        assertFalse(BeeUtils.getIsUpdate(again));
    }

    @Test
    public void splashGoesOnWhenTheServerIsDown() {
        String url = Constants.CHECK_APK_VERSION_URL;
        // Port 1 on the loopback address refuses the connection, so the version check fails at
        // once.
        Constants.CHECK_APK_VERSION_URL = "http://127.0.0.1:1/v1/android/getLatestAppVertion";
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper two seconds, so posted and delayed work can start the next
            // activity.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertNotNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Constants is static, so the real URL is put back for later tests even when an assert
            // fails.
            Constants.CHECK_APK_VERSION_URL = url;
        }
    }

    @Test
    public void mainSetsTheAppIdFromTheServer() throws Exception {
        // Cleared, so the wait passes only after MainActivity has set the id from the server.
        Constants.APP_ID = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> Constants.APP_ID.equals("wxbee0000000000001"));
    }

    @Test
    public void updateDialogDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // The installer intent's FileProvider URI has to resolve inside the folder that the app
        // downloads into.
        Pages.useAppDirectory();
        File apk = new File(Constants.app_directory + "/download/bee.apk");
        // Deleted, so the bytes compared below come from this download.
        apk.delete();
        // Saved before MainActivity starts, so setup already shows the UpdateDialog with this
        // hint.
        BeeUtils.saveUpdateInfo(RuntimeEnvironment.getApplication(), true, SERVER + "/files/bee.apk", "新版本");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.update_download).performClick();
        final Intent[] install = new Intent[1];
        // The assignment keeps the intent that ended the wait, since each getNextStartedActivity
        // call removes the intent it returns.
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The data URI is a content URI from the app's FileProvider, not a file path.
        assertEquals("com.prirovio.bee.provider", install[0].getData().getAuthority());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/bee.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void ossUploadsEachFileAndCallsBackOnceWithAllUrls() throws Exception {
        // The upload URLs are expected under imgBaseUrl, then this id and a slash.
        BeeUtils.saveUserId(RuntimeEnvironment.getApplication(), "42");
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            File file = File.createTempFile(name, ".jpg");
            // Each file holds its own name, so the body read back from a URL shows which file it
            // came from.
            Files.write(file.toPath(), name.getBytes());
            paths.add(file.getPath());
        }
        OSSService oss = new OSSService(RuntimeEnvironment.getApplication());
        final List<List<String>> calls = new ArrayList<>();
        // Copied when recorded, so later changes to the list passed in do not alter the record.
        oss.setUploadCallBack(urls -> calls.add(new ArrayList<>(urls)));
        // An empty list first; with one callback expected below, it must not call back.
        oss.uploadImg(new ArrayList<String>());
        oss.uploadImg(new ArrayList<>(paths));
        waitFor(() -> !calls.isEmpty());
        // Leaves time for a second callback to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, calls.size());
        List<String> bodies = new ArrayList<>();
        for (String url : calls.get(0)) {
            assertTrue(url.startsWith(Constants.imgBaseUrl + "42/"));
            try (InputStream in = new URL(url).openStream()) {
                bodies.add(new Scanner(in).next());
            }
        }
        // Sorted, because the order of the returned URLs is not part of the check.
        bodies.sort(null);
        assertEquals(Arrays.asList("first", "second"), bodies);
    }
}
