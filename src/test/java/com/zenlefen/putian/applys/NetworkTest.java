/*
 * Checks that PenRequest's calls travel over HTTP to the local homework server Host starts, that
 * cancelled calls end in onFailure and that updateUrl redirects later calls. Host.request blocks
 * for up to 5 seconds until a retrofit callback sets the answer.
 */
package com.zenlefen.putian.applys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.data.Constant;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import homework.HomeworkServer;

public class NetworkTest extends Host {
    private final PenRequest penRequest = PenRequest.getInstance();

    @Test
    public void eachRequestReachesTheServerAndItsAnswerComesBack() throws Exception {
        Constant.penType = 2;
        assertTrue(request(callback -> penRequest.bindPadAndPen("pad1", "AA:BB:CC", callback)).contains("\"code\":200"));
        // The server stores the form exactly as received, so the MAC reads AABBCC here only
        // because the library removed the colons of AA:BB:CC before sending it.
        assertTrue(request(callback -> penRequest.getPenByUserId("pad1", callback)).contains("\"mac\":\"AABBCC\""));
        // The server answers with the count of stored answers; this is the first, so data is 1.
        assertTrue(request(callback -> penRequest.commitStuWorkAnswer("{\"answer\":\"B\"}", callback)).contains("\"data\":1"));
        File picture = new File(application.getCacheDir(), "page.png");
        Files.write(picture.toPath(), "PNG".getBytes());
        // The upload answers a URL under files/ on the server, and fetching it must return the
        // same three bytes.
        String answer = request(callback -> penRequest.commitPicture(picture, callback));
        URL address = new URL(JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString());
        assertEquals("PNG", new String(address.openStream().readAllBytes()));
        assertTrue(request(penRequest::getWebPath).contains("\"data\":\"" + server.getUrl() + "web/\""));
    }

    @Test
    public void aCancelledRequestNeverReachesOnResponse() throws Exception {
        // Cancelling straight after enqueueing makes retrofit report onFailure, so request answers
        // with the "failure" prefix.
        assertTrue(request(callback -> {
            penRequest.getWebPath(callback);
            penRequest.cancelRequest("getWebPath");
        }).startsWith("failure"));
        assertTrue(request(callback -> {
            penRequest.getAPKInfo(callback);
            penRequest.cancelAllRequest();
        }).startsWith("failure"));
    }

    @Test
    public void updateUrlMovesTheRequestsToAnotherServer() throws Exception {
        // Port 0 lets the system pick a free port, so this server does not clash with Host's.
        HomeworkServer other = new HomeworkServer(0, apkDir);
        other.start();
        PenLibraryInit.updateUrl(other.getUrl());
        assertTrue(request(penRequest::getWebPath).contains(other.getUrl() + "web/"));
        other.stop();
    }
}
