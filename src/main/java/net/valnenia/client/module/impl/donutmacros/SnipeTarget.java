package net.valnenia.client.module.impl.donutmacros;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * What to snipe: the AH search, the item (a registry id such as "diamond"; empty matches listings whose
 * name holds the search), the highest price per item and the least time a listing must have left.
 */
@Environment(EnvType.CLIENT)
final class SnipeTarget {
    // E.g. "1d 2h", "5m 8s" on a time-left line.
    private static final Pattern TIME = Pattern.compile("(\\d+)\\s*([dhms])\\b");

    final String search;
    final String item;
    final long maxPrice;
    final int minMinutes;

    SnipeTarget(String search, String item, long maxPrice, int minMinutes) {
        this.search = search.trim();
        String id = item.trim().toLowerCase(java.util.Locale.ROOT);
        this.item = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
        this.maxPrice = maxPrice;
        this.minMinutes = minMinutes;
    }

    String describe() {
        return item.isEmpty() ? search : item.replace('_', ' ');
    }

    boolean timed() {
        return minMinutes > 0;
    }

    boolean matches(class_1799 stack) {
        return sameKind(stack) && (!timed() || minutesLeft(stack) >= minMinutes);
    }

    /** The item id, or with no item set the search inside the stack's name. */
    boolean sameKind(class_1799 shown) {
        if (item.isEmpty()) {
            String want = ServerText.key(search);
            return !want.isEmpty() && ServerText.key(shown.method_7964().getString()).contains(want);
        }
        return class_7923.field_41178.method_10221(shown.method_7909()).method_12832().equals(item);
    }

    /** The same item, to be sold at {@code sellPrice} per item. */
    SnipeTarget product(long sellPrice) {
        return new SnipeTarget(search, item, sellPrice, 0);
    }

    /** Whole minutes on the first lore line holding d/h/m/s amounts (price lines skipped); -1 if none. */
    static int minutesLeft(class_1799 stack) {
        for (String raw : ServerText.lore(stack)) {
            String line = ServerText.normalize(raw);
            if (line.contains("$") || line.contains("price")) {
                continue;
            }
            Matcher m = TIME.matcher(line);
            long seconds = -1;
            while (m.find()) {
                long n = Long.parseLong(m.group(1));
                seconds = Math.max(seconds, 0) + n * switch (m.group(2)) {
                    case "d" -> 86400;
                    case "h" -> 3600;
                    case "m" -> 60;
                    default -> 1;
                };
            }
            if (seconds >= 0) {
                return (int) Math.min(Integer.MAX_VALUE, seconds / 60);
            }
        }
        return -1;
    }
}
