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
    private final PenRequest penRequest = PenRequest.getInstanse();

    private String upload(byte[] content, boolean picture) throws Exception {
        File file = new File(application.getCacheDir(), picture ? "page.png" : "page.txt");
        Files.write(file.toPath(), content);
        String answer = request(callback -> {
            if (picture) {
                penRequest.commitPicture(file, callback);
            } else {
                penRequest.commitTxtFile(file, callback);
            }
        });
        return new String(new URL(JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString()).openStream().readAllBytes());
    }

    @Test
    public void eachRequestReachesTheServerAndItsAnswerComesBack() throws Exception {
        Constant.penType = 2;
        assertTrue(request(callback -> penRequest.bindPadAndPen("pad1", "AA:BB:CC", callback)).contains("\"code\":200"));
        assertTrue(request(callback -> penRequest.getPenByUserId("pad1", callback)).contains("\"mac\":\"AABBCC\""));
        request(callback -> penRequest.uploadPenWork("http://t/1.txt", "s1", "3", 2, "7", callback));
        String works = request(callback -> penRequest.getPaveMainById("s1", "3", callback));
        assertTrue(works, works.contains("\"trailAddress\":\"http://t/1.txt\"") && works.contains("\"workId\":\"7\""));
        assertTrue(request(callback -> penRequest.commitStuWorkAnswer("{\"answer\":\"B\"}", callback)).contains("\"data\":1"));
        assertEquals("1.5,2.5,80\n", upload("1.5,2.5,80\n".getBytes(), false));
        assertEquals("PNG", upload("PNG".getBytes(), true));
        assertTrue(request(penRequest::getWebPath).contains("\"data\":\"" + server.getUrl() + "web/\""));
        Files.write(new File(apkDir, "2.1.apk").toPath(), new byte[1]);
        assertTrue(request(penRequest::getAPKInfo).contains("\"versionName\":\"2.1\""));
    }

    @Test
    public void aCancelledRequestNeverReachesOnResponse() throws Exception {
        assertTrue(request(callback -> {
            penRequest.getWebPath(callback);
            penRequest.cancleRequest("getWebPath");
        }).startsWith("failure"));
        assertTrue(request(callback -> {
            penRequest.getAPKInfo(callback);
            penRequest.cancelAllRequest();
        }).startsWith("failure"));
    }

    @Test
    public void updateUrlMovesTheRequestsToAnotherServer() throws Exception {
        HomeworkServer other = new HomeworkServer(0, apkDir);
        other.start();
        PenLibraryInit.updateUrl(other.getUrl());
        assertTrue(request(penRequest::getWebPath).contains(other.getUrl() + "web/"));
        other.stop();
    }
}
