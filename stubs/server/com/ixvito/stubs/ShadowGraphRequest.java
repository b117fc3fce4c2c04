package com.ixvito.stubs;

import com.facebook.GraphRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Facebook's Graph API host (Robolectric): a shadow of the Facebook SDK's GraphRequest whose
 * connections go to the stand-in server's /graph (StubServer, at the system property ixvito.url), which
 * answers the "me" request after login. The connection is a plain one: the JDK's HttpURLConnection cannot send
 * the SDK's GET requests in chunked streaming mode.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) new URL(System.getProperty("ixvito.url") + "/graph" + url.getFile()).openConnection();
    }
}
