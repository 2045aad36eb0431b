package com.belnovex.android;

import static com.belnovex.android.DeviceSettingsTest.sha512;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Test;

public class TagIdentityTest extends SdkTestCase {

    private static String tags(JSONArray tagList) throws Exception {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < tagList.length(); i++) tags.append(tagList.getJSONObject(i).getString("tag")).append(' ');
        return tags.toString().trim();
    }

    @Test
    public void keepsTagsInStepWithServer() throws Exception {
        String idx = register();
        assertEquals("200", call(r -> manager().setTag("news,sports", r)).code);
        assertEquals("news,sports", String.join(",", new TreeSet<String>(prefs.getDeviceTags())));
        assertEquals("news sports", tags(ask("getTagList", "token_idx", idx, "type", "device").getJSONArray("tagList")));

        assertEquals("200", call(r -> manager().removeTag("news", r)).code);
        assertEquals("sports", prefs.getPreference("DEVICE_TAG"));

        // Another device of the app tags too; the app's list holds both.
        ask("setTag", "token_idx", ask("setDevice", "device", "other-device").getString("token_idx"), "tag", "music");
        Result all = call(r -> manager().getAllTag(r));
        assertTrue(tags(all.data.getJSONArray("tagList")).contains("music"));

        // The server's list replaces the stored one.
        ask("setTag", "token_idx", idx, "tag", "weather");
        Result device = call(r -> manager().getDeviceTag(r));
        assertEquals(2, device.data.getInt("total"));
        assertEquals("sports,weather", prefs.getPreference("DEVICE_TAG"));

        assertEquals("200", call(r -> manager().removeAllTag(r)).code);
        assertFalse(prefs.hasPreference("DEVICE_TAG"));
        assertEquals(0, ask("getTagList", "token_idx", idx, "type", "device").getInt("total"));

        // A tag reaches the server as written.
        assertEquals("200", call(r -> manager().setTag("c++", r)).code);
        assertEquals("c++", tags(ask("getTagList", "token_idx", idx, "type", "device").getJSONArray("tagList")));
    }

    @Test
    public void rejectsBadOrKnownTags() {
        register();
        call(r -> manager().setTag("news", r));
        assertEquals("505", call(r -> manager().setTag("it's", r)).code);
        assertEquals("505", call(r -> manager().setTag("a<!--b", r)).code);
        assertEquals("505", call(r -> manager().setTag("news", r)).code);
        assertEquals("504", call(r -> manager().removeTag("sports", r)).code);
        assertEquals("news", prefs.getPreference("DEVICE_TAG"));
    }

    @Test
    public void setsAndRemovesIdentity() throws Exception {
        String idx = register();
        assertEquals("200", call(r -> manager().setIdentity(" member-1 ", r)).code);
        assertEquals(sha512("member-1"), prefs.getPreference("IDENTITY"));
        assertEquals("member-1", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("identity"));
        assertEquals("504", call(r -> manager().setIdentity("member-1", r)).code);

        assertEquals("200", call(r -> manager().setUniqueIdentity("member-2", true, "Hi <u.msg>", r)).code);
        assertEquals(sha512("member-2"), prefs.getPreference("IDENTITY"));
        assertEquals("504", call(r -> manager().setUniqueIdentity("member-2", true, "Hi <u.msg>", r)).code);

        assertEquals("200", call(r -> manager().removeIdentity(r)).code);
        assertFalse(prefs.hasPreference("IDENTITY"));
        assertEquals("", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("identity"));
        Result none = call(r -> manager().removeIdentity(r));
        assertEquals("404", none.code);
        assertFalse(none.completed);
    }

    @Test
    public void rejectsEmptyOrBadIdentity() throws Exception {
        String idx = register();
        assertEquals("505", call(r -> manager().setIdentity("  ", r)).code);
        assertEquals("505", call(r -> manager().setIdentity("a&b", r)).code);
        assertEquals("505", call(r -> manager().setUniqueIdentity("a\"b", false, "", r)).code);
        assertEquals("", prefs.getPreference("IDENTITY"));
        assertEquals("", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("identity"));
    }

    @Test
    public void uniqueIdentityChangedOnServerIsSentAgain() throws Exception {
        String idx = register();
        call(r -> manager().setUniqueIdentity("member-3", false, "", r));
        ask("setIdentity", "token_idx", idx, "identity", "someone-else");
        assertEquals("200", call(r -> manager().setUniqueIdentity("member-3", false, "", r)).code);
        assertEquals("member-3", ask("getDeviceInfo", "token_idx", idx).getJSONObject("info").getString("identity"));
    }
}
