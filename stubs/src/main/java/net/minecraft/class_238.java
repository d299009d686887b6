// Stand-in for the game's Box: an axis-aligned box with plain math.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** offset */
    public class_238 method_997(class_243 by) {
        return new class_238(field_1323 + by.field_1352, field_1322 + by.field_1351, field_1321 + by.field_1350,
                field_1320 + by.field_1352, field_1325 + by.field_1351, field_1324 + by.field_1350);
    }

    /** expand on every side */
    public class_238 method_1014(double by) {
        return new class_238(field_1323 - by, field_1322 - by, field_1321 - by, field_1320 + by, field_1325 + by, field_1324 + by);
    }

    /** contract on every side */
    public class_238 method_1011(double by) {
        return method_1014(-by);
    }

    /** stretch towards the vector */
    public class_238 method_18804(class_243 by) {
        return new class_238(Math.min(field_1323, field_1323 + by.field_1352), Math.min(field_1322, field_1322 + by.field_1351),
                Math.min(field_1321, field_1321 + by.field_1350), Math.max(field_1320, field_1320 + by.field_1352),
                Math.max(field_1325, field_1325 + by.field_1351), Math.max(field_1324, field_1324 + by.field_1350));
    }

    /** intersects */
    public boolean method_994(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323 && field_1322 < other.field_1325
                && field_1325 > other.field_1322 && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    /** contains */
    public boolean method_1006(class_243 p) {
        return p.field_1352 >= field_1323 && p.field_1352 < field_1320 && p.field_1351 >= field_1322
                && p.field_1351 < field_1325 && p.field_1350 >= field_1321 && p.field_1350 < field_1324;
    }

    /** raycast: the first point of the segment from..to inside the box (slab method) */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] lo = {field_1323, field_1322, field_1321}, hi = {field_1320, field_1325, field_1324};
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        // Because enter starts at 0, a segment that begins inside the box returns its own start
        // point; the game's raycast gives empty there, since it only reports a face the segment
        // crosses from outside.
        double enter = 0.0, exit = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
                continue;
            }
            double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        if (enter > exit) return Optional.empty();
        return Optional.of(new class_243(o[0] + d[0] * enter, o[1] + d[1] * enter, o[2] + d[2] * enter));
    }
}
