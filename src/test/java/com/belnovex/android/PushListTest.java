/*
 * Tests reading pushes and reporting them as opened. Before each test, one push carrying a 6 by 4
 * PNG image is sent through the server to a newly registered device, and its msgTag is kept for
 * the checks. The tests read the push back through the push list, a page of that list and the
 * content call. They mark it opened through each form checkPush accepts. They load its image
 * through a NetworkBitmapListener that records the callback code.
 */
package com.belnovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belnovex.android.dataset.PushList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PushListTest extends SdkTestCase {

    private String msgTag;

    @Before
    public void sendPush() throws Exception {
        // A 6 by 4 image, so loadsAttachedImage can recognise the loaded bitmap by its width.
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String idx = register();
        // The content holds <br>, which the SDK turns into a newline when the push is read back.
        msgTag = ask("sendPush", "token_idx", idx, "title", "Sale", "content", "Hello<br>World", "mode", "A",
                "lcode", "L1", "image", Base64.getEncoder().encodeToString(png.toByteArray())).getString("msgTag");
    }

    /** The first entry of the push list, as the app reads it. */
    private JSONObject firstListed() throws Exception {
        Result list = call(r -> manager().getPushList(r));
        return list.data.getJSONArray("pushList").getJSONObject(0);
    }

    @Test
    public void listsPushes() throws Exception {
        Result list = call(r -> manager().getPushList(r));
        assertEquals("200", list.code);
        assertEquals(1, list.data.getInt("total"));
        JSONObject entry = list.data.getJSONArray("pushList").getJSONObject(0);
        assertEquals(msgTag, entry.getString("msgTag"));
        assertEquals("Hello\nWorld", entry.getString("content"));
        assertEquals("N", entry.getString("opened"));

        // Asks past the only push: the page comes back empty while total and totalpage still count
        // that push.
        Result page = call(r -> manager().getPushListPage(2, 1, r));
        assertEquals("200", page.code);
        assertEquals(1, page.data.getInt("total"));
        assertEquals(1, page.data.getInt("totalpage"));
        assertEquals(0, page.data.getJSONArray("pushList").length());
    }

    @Test
    public void readsOnePush() throws Exception {
        Result content = call(r -> manager().getPushContent(msgTag, "A", r));
        assertEquals("200", content.code);
        assertEquals("Sale", content.data.getString("title"));
        assertEquals("Hello\nWorld", content.data.getString("content"));
        // The image URL is built from the server URL and the msgTag, with a .png ending.
        assertEquals(GCMConstants.serverUrl + "/img/" + msgTag + ".png", content.data.getString("imgUrl"));

        JSONObject entry = firstListed();
        PushList item = new PushList();
        item.msgTag = entry.getString(PushList.MSGTAG);
        item.mode = entry.getString(PushList.MODE);
        // Only msgTag and mode are set on the PushList, and that is enough for getPushContent to
        // fetch the push.
        Result byItem = call(r -> manager().getPushContent(item, r));
        assertEquals(msgTag, byItem.data.getString("msgTag"));

        // An unknown tag reaches the server and comes back as 404.
        assertEquals("404", call(r -> manager().getPushContent("no-such-push", "A", r)).code);
    }

    @Test
    public void reportsPushOpenedInEachForm() throws Exception {
        assertEquals("200", call(r -> manager().checkPush(msgTag, "A", "L1", r)).code);
        // After checkPush, the list reports the push as opened.
        assertEquals("Y", firstListed().getString("opened"));

        PushList item = new PushList();
        item.msgTag = msgTag;
        item.mode = "A";
        assertEquals("200", call(r -> manager().checkPush(item, r)).code);

        Intent intent = new Intent();
        intent.putExtra("data.msgTag", msgTag);
        // The percent-encoded form of CD:0;PT:A, from which checkPush takes the mode A.
        intent.putExtra("data.code", "CD%3A0%3BPT%3AA");
        assertEquals("200", call(r -> manager().checkPush(intent, r)).code);
        // Without data.code the mode is empty; the server answers for that.
        intent.removeExtra("data.code");
        assertEquals("404", call(r -> manager().checkPush(intent, r)).code);

        Bundle bundle = new Bundle();
        bundle.putString("data.msgTag", msgTag);
        bundle.putString("data.code", "CD%3A0%3BPT%3AA");
        assertEquals("200", call(r -> manager().checkPush(bundle, r)).code);
    }

    @Test
    public void bundleWithoutTagOrModeSendsNothing() throws Exception {
        // Reads the server's opened count first, so the check at the end shows that no report
        // reached the server.
        int opened = report("pushes_opened");
        Bundle noTag = new Bundle();
        noTag.putString("data.code", "CD%3A0%3BPT%3AA");
        Bundle noMode = new Bundle();
        noMode.putString("data.msgTag", msgTag);
        // This code has a CD entry but no PT entry, so there is no mode.
        noMode.putString("data.code", "CD%3A0");
        for (Bundle bundle : new Bundle[] {noTag, noMode}) {
            Result result = call(r -> manager().checkPush(bundle, r));
            // Each bundle ends in onError with an empty code, which is why completed stays false.
            assertEquals("", result.code);
            assertFalse(result.completed);
        }
        // Lets any late request finish before the count is compared.
        settle();
        assertEquals(opened, report("pushes_opened"));
    }

    @Test
    public void loadsAttachedImage() throws Exception {
        Result content = call(r -> manager().getPushContent(msgTag, "A", r));
        Images image = new Images();
        // Takes the push content JSON itself. The listener is called back later, so await polls
        // for the callback.
        manager().getAttachedImageURL(content.data, image);
        image.await();
        assertEquals("200", image.code);
        assertNotNull(image.bitmap);
        assertEquals(6, image.bitmap.getWidth());

        Images rejected = new Images();
        // A file URL is refused with 100 rather than loaded.
        manager().getAttachedImageURL("file:///sdcard/a.png", rejected);
        assertEquals("100", rejected.code);
    }

    /**
     * Unlike Result, it keeps whichever callback came last and does not count callbacks.
     */
    static class Images implements NetworkUtility.NetworkBitmapListener {
        volatile String code;
        volatile Bitmap bitmap;

        @Override
        public void onComplete(String code, String message, Bitmap data) {
            bitmap = data;
            // The code is written after the bitmap, so once await sees a code the bitmap is
            // already set; both fields are volatile.
            this.code = code;
        }

        @Override
        public void onError(String code, String message) {
            this.code = code;
        }

        /**
         * Polls with the main looper run between checks. A callback that never comes fails the
         * test at waitFor's ten-second limit.
         */
        void await() {
            waitFor(() -> code != null);
        }
    }
}
