/*
 * Checks SpawnerAlerts two ways. payload's JSON is parsed back with Gson and checked field by
 * field. send posts bodies to a local HttpServer whose handler takes a scripted status and body
 * from a shared list for each request. So the order of arrival on the queue shows which sends were
 * retried and which were dropped.
 */
package net.valnenia.client.module.impl.misc.spawnerprotect;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpawnerAlertsTest {
    @Test
    void payload() {
        String json = SpawnerAlerts.payload("Spawner broken", "At 10, 20, 30", 0xFF5555,
                List.of(SpawnerAlerts.field("Player", "Steve", true)), Instant.parse("2026-01-02T10:00:00Z"));
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("Spawner Protect • Unlocked", root.get("username").getAsString());
        assertEquals(0, root.getAsJsonObject("allowed_mentions").getAsJsonArray("parse").size());
        JsonObject embed = root.getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals("Spawner broken", embed.get("title").getAsString());
        assertEquals("At 10, 20, 30", embed.get("description").getAsString());
        assertEquals(0xFF5555, embed.get("color").getAsInt());
        assertEquals("2026-01-02T10:00:00Z", embed.get("timestamp").getAsString());
        assertEquals(JsonParser.parseString("[{\"name\":\"Player\",\"value\":\"Steve\",\"inline\":true}]"), embed.get("fields"));
        // The footer shows the instant three hours ahead of UTC, with 10:00 given becoming 13:00.
        assertEquals("Minecraft 1.21.11 • 02.01.2026 • 13:00:00 (TR)", embed.getAsJsonObject("footer").get("text").getAsString());
    }

    /** Alerts go out one at a time: a 429 is retried after retry_after; one asking for over 30 s is dropped. */
    @Test
    void retriesOn429() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Trace: n1 gets 429 with 0.1 s, is retried and gets 204; n2 gets 429 asking 60 s and is
        // dropped; n3 gets 204. That makes four requests in all.
        List<String> replies = new ArrayList<>(List.of("429 {\"retry_after\":0.1}", "204 ", "429 {\"retry_after\":60}", "204 "));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hook", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Each request consumes one reply. A fifth request would find the list empty and make
            // remove throw inside the handler.
            String[] reply = replies.remove(0).split(" ", 2);
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body, which is used for the
            // empty 204 replies.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The spaces around the URL are deliberate: the requests still arrive only if send
            // trims them.
            String url = " http://127.0.0.1:" + server.getAddress().getPort() + "/hook ";
            long start = System.nanoTime();
            SpawnerAlerts.send(url, "{\"n\":1}");
            SpawnerAlerts.send(url, "{\"n\":2}");
            SpawnerAlerts.send(url, "{\"n\":3}");
            List<String> got = new ArrayList<>();
            // poll gives null after 10 s if a request never comes, which then fails the list
            // comparison.
            for (int i = 0; i < 4; i++) got.add(received.poll(10, TimeUnit.SECONDS));
            String json = "application/json; charset=utf-8 ";
            assertEquals(List.of(json + "{\"n\":1}", json + "{\"n\":1}", json + "{\"n\":2}", json + "{\"n\":3}"), got);
            // With retry_after 0.1 the wait is max(0.25, 0.1) = 0.25 s, plus 0.1 s, so at least
            // 350 ms must pass.
            assertTrue(System.nanoTime() - start >= 350_000_000L, "waited max(0.25, retry_after) + 0.1 s");
            // No fifth request within half a second shows that n2, asked to wait 60 s, was not
            // retried.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }
}
