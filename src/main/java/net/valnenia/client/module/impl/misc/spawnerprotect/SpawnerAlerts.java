/*
 * Builds webhook-style JSON alert messages and posts them over HTTP off the caller's thread.
 * Callers make fields with field, build the body with payload, then pass it to send, which queues
 * the POST on one daemon worker. post retries only on HTTP 429, waiting the delay that retryAfter
 * reads from the reply, and logs rather than throws on failure.
 */
package net.valnenia.client.module.impl.misc.spawnerprotect;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class SpawnerAlerts {
    private static final Logger LOGGER = LoggerFactory.getLogger("Unlocked");
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy • HH:mm:ss").withZone(ZoneId.of("Europe/Istanbul"));
    private static final int MAX_ATTEMPTS = 3;
    private static final double MAX_RETRY_SECONDS = 30.0;
    private static final Duration TIMEOUT = Duration.ofSeconds(5L);
    /**
     * One thread with a queue of 64 runs alerts one at a time in submission order; when the queue
     * is full the handler only logs, so the alert is dropped and send never blocks or throws.
     */
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64), task -> {
        Thread thread = new Thread(task, "Unlocked-SpawnerProtect-Alerts");
        thread.setDaemon(true);
        return thread;
    }, (task, executor) -> LOGGER.warn("[Unlocked] Spawner Protect alert queue is full"));

    private SpawnerAlerts() {
    }

    public static Map<String, Object> field(String name, String value, boolean inline) {
        // Map.of rejects null values, so a null name or value throws NullPointerException here.
        return Map.of("name", name, "value", value, "inline", inline);
    }

    public static String payload(String title, String description, int color, List<Map<String, Object>> fields, Instant timestamp) {
        // The fields list is copied; the timestamp appears as ISO-8601 text and again in the
        // footer, formatted by LOCAL_TIME in its fixed zone.
        Map<String, Object> embed = Map.of("title", title, "description", description, "color", color, "fields", new ArrayList<Map<String, Object>>(fields), "timestamp", timestamp.toString(), "author", Map.of("name", "UNLOCKED  /  SPAWNER PROTECT"), "footer", Map.of("text", "Minecraft 1.21.11 • " + LOCAL_TIME.format(timestamp) + " (TR)"));
        return GSON.toJson(Map.of("username", "Spawner Protect • Unlocked", "allowed_mentions", Map.of("parse", List.of()), "embeds", List.of(embed)));
    }

    public static void send(String url, String payload) {
        // A null or blank URL disables alerts silently.
        if (url == null || url.isBlank()) return;
        WORKER.execute(() -> post(url.trim(), payload));
    }

    private static void post(String url, String payload) {
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).header("Content-Type", "application/json; charset=utf-8").POST(HttpRequest.BodyPublishers.ofString(payload, StandardCharsets.UTF_8)).build();
                HttpResponse<String> response = ClientHolder.CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                int status = response.statusCode();
                if (status >= 200 && status < 300) return;
                // Only a 429 with an attempt still left is retried; a 429 on the third attempt
                // falls through and is logged as an HTTP failure.
                if (status == 429 && attempt < MAX_ATTEMPTS - 1) {
                    double seconds = retryAfter(response.body());
                    // A delay that is NaN, infinite or over 30 seconds abandons the send; this
                    // break is the only way to reach the rate-limit warning.
                    if (!Double.isFinite(seconds) || seconds > MAX_RETRY_SECONDS) break;
                    // Waits at least 250 ms plus a 100 ms margin: retry_after 1.5 gives 1600 ms,
                    // and 0.1 gives 350 ms.
                    Thread.sleep((long) (Math.max(0.25, seconds) * 1000.0) + 100L);
                    continue;
                }
                LOGGER.warn("[Unlocked] Spawner Protect alert failed (HTTP {})", status);
                return;
            } catch (InterruptedException exception) {
                // Restores the interrupt flag for the worker thread and drops the alert.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception exception) {
                LOGGER.warn("[Unlocked] Spawner Protect alert could not be sent ({})", exception.getClass().getSimpleName());
                return;
            }
        }
        LOGGER.warn("[Unlocked] Spawner Protect alerts are rate limited");
    }

    private static double retryAfter(String body) {
        // An empty, non-object or unparseable body, or one without retry_after, falls back to one
        // second.
        if (body == null || body.isBlank()) return 1.0;
        try {
            JsonObject response = JsonParser.parseString(body).getAsJsonObject();
            return response.has("retry_after") ? response.get("retry_after").getAsDouble() : 1.0;
        } catch (RuntimeException ignored) {
            return 1.0;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class ClientHolder {
        static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    }
}
