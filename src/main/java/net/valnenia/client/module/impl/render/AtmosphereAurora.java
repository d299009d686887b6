/*
 * Generates and draws three animated light curtains on a sphere of radius 100, rebuilding them
 * every frame. For each curtain, curtain fills a reused (COLUMNS+1)×(ROWS+1) vertex grid with
 * positions and packed colors driven by time, then emits one quad per grid cell; render wraps all
 * curtains in a single begin, upload and draw on the mesh.
 */
package net.valnenia.client.module.impl.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_287;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_9848;

/** Animated aurora curtains drawn as quad strips on a sky sphere. */
@Environment(EnvType.CLIENT)
final class AtmosphereAurora {
    private static final float RADIUS = 100.0F;
    private static final int COLUMNS = 64;
    private static final int ROWS = 6;
    /**
     * Each row is azimuth, base elevation, width and height in degrees; the first curtain spans
     * azimuth -79 to -1 before its wave offset.
     */
    private static final float[][] CURTAINS = {
            {-40.0f, 22.0f, 78.0f, 18.0f},
            {6.0f, 28.0f, 100.0f, 23.0f},
            {54.0f, 20.0f, 70.0f, 16.0f}
    };

    /**
     * Capacity equals the quads emitted per render: 3 × 64 × 6 = 1152.
     */
    private final SkyMesh mesh = new SkyMesh("Unlocked aurora", SkyMesh.GLOW, CURTAINS.length * COLUMNS * ROWS);
    /**
     * 65 × 7 = 455 vertices, overwritten by each curtain, so a curtain's quads must be emitted
     * before the next curtain refills them.
     */
    private final float[] x = new float[(COLUMNS + 1) * (ROWS + 1)];
    private final float[] y = new float[x.length];
    private final float[] z = new float[x.length];
    private final int[] color = new int[x.length];

    void render(class_4587 pose, float intensity, float time, int low, int high) {
        class_287 builder = this.mesh.begin();
        for (int i = 0; i < CURTAINS.length; i++) curtain(builder, CURTAINS[i], i, time, low, high);
        this.mesh.upload(builder);
        this.mesh.draw(pose, intensity);
    }

    private void curtain(class_287 builder, float[] shape, int seed, float time, int low, int high) {
        float azimuth = shape[0]; float elevation = shape[1]; float width = shape[2]; float height = shape[3];
        for (int c = 0; c <= COLUMNS; c++) {
            float t = c / (float) COLUMNS;
            float az = azimuth + (t - 0.5f) * width + wave(t * 2.1f + time * 0.050f + seed) * 3.0f;
            float base = elevation + class_3532.method_15374((float) Math.PI * t) * 5.0f
                    + wave(t * 3.7f - time * 0.070f + seed * 2.0f) * 3.0f;
            // Fade out both ends of the curtain and modulate brightness along it.
            float ends = smoothstep(t / 0.25f) * smoothstep((1.0f - t) / 0.25f);
            float glow = ends * (0.55f + 0.45f * wave01(t * 5.3f + time * 0.110f + seed * 1.3f));
            float rays = 0.72f + 0.28f * wave01(t * 23.0f + time * 0.350f + seed);
            float top = height * (0.8f + 0.35f * wave01(t * 4.1f + time * 0.060f + seed * 3.0f));
            float cosAz = class_3532.method_15362(az * ((float) Math.PI / 180.0f));
            float sinAz = class_3532.method_15374(az * ((float) Math.PI / 180.0f));
            for (int r = 0; r <= ROWS; r++) {
                float v = r / (float) ROWS;
                float el = (base + v * top) * ((float) Math.PI / 180.0f);
                float cosEl = class_3532.method_15362(el);
                // Column-major index: c = 2, r = 3 gives 2 × 7 + 3 = 17.
                int i = c * (ROWS + 1) + r;
                this.x[i] = RADIUS * cosEl * sinAz;
                this.y[i] = RADIUS * class_3532.method_15374(el);
                this.z[i] = -RADIUS * cosEl * cosAz;
                // Rises over the lowest 12% of the curtain, then falls to 0 at the top: v = 0.56
                // gives 0.5^1.5 ≈ 0.35.
                float profile = v < 0.12f ? smoothstep(v / 0.12f) : (float) Math.pow(1.0f - (v - 0.12f) / 0.88f, 1.5);
                float alpha = class_3532.method_15363(glow * rays * profile * 0.80f, 0.0f, 1.0f);
                // Masking keeps only 24 bits so the alpha computed above owns the top byte; v =
                // 0.5 gives a gradient position of about 0.62.
                int rgb = class_9848.method_61319((float) Math.pow(v, 0.7), low, high) & 0xFFFFFF;
                this.color[i] = Math.round(alpha * 255.0f) << 24 | rgb;
            }
        }
        for (int c = 0; c < COLUMNS; c++) for (int r = 0; r < ROWS; r++) {
            int a = c * (ROWS + 1) + r;
            int b = (c + 1) * (ROWS + 1) + r;
            // Corners go (c, r), (c+1, r), (c+1, r+1), (c, r+1), walking each cell's edge in
            // order.
            vertex(builder, a); vertex(builder, b); vertex(builder, b + 1); vertex(builder, a + 1);
        }
    }

    private void vertex(class_287 builder, int i) {
        SkyMesh.vertex(builder, this.x[i], this.y[i], this.z[i], this.color[i]);
    }

    static float wave(float s) {
        // Weights 0.5, 0.3 and 0.2 sum to 1.0, mixing three frequencies with different phase
        // offsets.
        return 0.5f * class_3532.method_15374(s) + 0.3f * class_3532.method_15374(s * 2.13f + 1.3f)
                + 0.2f * class_3532.method_15374(s * 4.37f + 2.9f);
    }

    static float wave01(float s) { return 0.5f + 0.5f * wave(s); }

    static float smoothstep(float x) {
        x = class_3532.method_15363(x, 0.0f, 1.0f);
        // Cubic x²(3 − 2x): inputs 0, 0.5 and 1 give 0, 0.5 and 1.
        return x * x * (3.0f - 2.0f * x);
    }

    void close() { this.mesh.close(); }
}
