package net.valnenia.client.module.impl.donutmacros;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Plain text from server menus and chat: normalising, money amounts and item lore. */
@Environment(EnvType.CLIENT)
final class ServerText {
    private static final Pattern FORMAT = Pattern.compile("§.");
    // E.g. "$1,234", "1.5k", "$2m": digits with commas, an optional fraction and a k/m/b/t suffix.
    private static final Pattern MONEY = Pattern.compile("(\\$)?\\s*(\\d[\\d,]*(?:\\.\\d+)?)([kmbt])?(?![a-z\\d])");

    private ServerText() {
    }

    static String normalize(class_2561 text) {
        return text == null ? "" : normalize(text.getString());
    }

    /** Lower case, formatting codes removed, whitespace collapsed and trimmed. */
    static String normalize(String s) {
        if (s == null) {
            return "";
        }
        return FORMAT.matcher(s).replaceAll("").toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /** Letters and digits only, for loose comparisons; empty means unknown. */
    static String key(String s) {
        return normalize(s).replaceAll("[^a-z0-9]", "");
    }

    static List<String> lore(class_1799 stack) {
        List<String> out = new ArrayList<>();
        for (class_2561 line : stack.method_58695(class_9334.field_49632, class_9290.field_49340).comp_2400()) {
            out.add(line.getString());
        }
        return out;
    }

    /** The listing's total price from its lore; 0 or less when it shows none. */
    static double askingPrice(class_1799 stack) {
        return askingPrice(lore(stack));
    }

    /** The first amount on a "price" line, else the first "$" amount; -1 when there is none. */
    static double askingPrice(List<String> lines) {
        double dollar = -1;
        for (String raw : lines) {
            String line = normalize(raw);
            Matcher m = MONEY.matcher(line);
            while (m.find()) {
                if (line.contains("price")) {
                    return amount(m);
                }
                if (m.group(1) != null && dollar < 0) {
                    dollar = amount(m);
                }
            }
        }
        return dollar;
    }

    /** Every amount in a normalised string, in order. */
    static List<Double> moneyAll(String s) {
        List<Double> out = new ArrayList<>();
        Matcher m = MONEY.matcher(s);
        while (m.find()) {
            out.add(amount(m));
        }
        return out;
    }

    private static double amount(Matcher m) {
        double value = Double.parseDouble(m.group(2).replace(",", ""));
        String suffix = m.group(3);
        if (suffix == null) {
            return value;
        }
        return value * switch (suffix) {
            case "k" -> 1e3;
            case "m" -> 1e6;
            case "b" -> 1e9;
            default -> 1e12;
        };
    }

    /** E.g. 950 gives "950", 1500 gives "1.5k", 2000000 gives "2m". */
    static String shortMoney(double v) {
        String[] units = {"", "k", "m", "b", "t"};
        int unit = 0;
        while (Math.abs(v) >= 1000 && unit < units.length - 1) {
            v /= 1000;
            unit++;
        }
        String text = String.format(Locale.ROOT, "%.2f", v).replaceAll("\\.?0+$", "");
        return text + units[unit];
    }
}
