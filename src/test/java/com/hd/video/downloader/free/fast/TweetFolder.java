package com.hd.video.downloader.free.fast;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.TwitterApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the Twitter API stand-in on a free port of 127.0.0.1 with the tweet files that a test
 * writes, and twitter4j pointed at it by its own settings.
 */
class TweetFolder {
    final File folder;
    final HttpServer server;
    final String base;

    TweetFolder() throws IOException {
        folder = Files.createTempDirectory("tweets").toFile();
        server = TwitterApiServer.start(0, folder);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", base + "oauth2/token");
    }

    void write(String name, byte[] content) throws IOException {
        Files.write(new File(folder, name).toPath(), content);
    }

    /** A tweet in the API's shape with one photo and one video (its thumbnail, an mp4 and an m3u8 variant). */
    void tweet(long id, String text) throws IOException {
        String video = "{\"aspect_ratio\":[16,9],\"variants\":[{\"bitrate\":832000,\"content_type\":\"video/mp4\",\"url\":\""
                + base + "v.mp4?tag=12\"},{\"content_type\":\"application/x-mpegURL\",\"url\":\"" + base + "v.m3u8\"}]}";
        write(id + ".json", ("{\"id\":" + id + ",\"text\":\"" + text + "\",\"extended_entities\":{\"media\":["
                + media(1, "photo.jpg", "photo", null) + "," + media(2, "thumb.jpg", "video", video) + "]}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private String media(long id, String file, String type, String videoInfo) {
        return "{\"id\":" + id + ",\"indices\":[0,1],\"url\":\"u\",\"expanded_url\":\"u\",\"display_url\":\"u\","
                + "\"media_url\":\"" + base + file + "\",\"media_url_https\":\"" + base + file + "\",\"sizes\":{},"
                + "\"type\":\"" + type + "\"" + (videoInfo == null ? "" : ",\"video_info\":" + videoInfo) + "}";
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper, and the clock, until the condition holds, for work that other threads do. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }
}
