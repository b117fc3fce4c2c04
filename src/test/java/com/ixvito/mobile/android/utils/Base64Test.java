package com.ixvito.mobile.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The Basic credentials every account call sends are made by this encoder: the server decodes them as standard Base64. */
public class Base64Test {

    @Test
    public void encodesBasicCredentialsAsStandardBase64WithPadding() {
        for (String s : new String[] {"a@b.com:secret", "a@b.com:secre", "a@b.com:secr", "ü?>~"}) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            String encoded = Base64.encode(bytes);
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, Base64.decode(encoded));
        }
    }
}
