/*
 * Checks that BeeUtils.getCurTime gives a string of 16 or 17 digits, and that getFirstFrameImg
 * turns a video's first frame into Base64 image bytes that decode back to the 4-pixel-wide test
 * frame.
 */
package com.prirovio.bee;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.prirovio.bee.utils.BeeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void curTimeIsADigitStampAndFirstFrameComesBackAsBase64() {
        assertTrue(BeeUtils.getCurTime().matches("\\d{16,17}"));
        Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The shadow retriever answers for this path from the registered frame, so no video file
        // needs to exist.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", new HashMap<String, String>(), 1, frame);
        byte[] jpeg = Base64.decode(BeeUtils.getFirstFrameImg("/sdcard/clip.mp4"), Base64.DEFAULT);
        assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
