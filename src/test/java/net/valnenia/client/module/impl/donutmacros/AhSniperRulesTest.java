package net.valnenia.client.module.impl.donutmacros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

class AhSniperRulesTest {
    private static final String TRIES = "net.valnenia.client.module.impl.donutmacros.AhSniperTries#";

    private static SniperBot.Sort sort(int lowest, int highest, int recent) {
        class_1799 filter = new class_1799(class_1802.field_8239);
        filter.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("• ").method_54663(0xFFFFFF).method_10852(class_2561.method_43470("Lowest Price").method_54663(lowest)),
                class_2561.method_43470("Highest Price").method_54663(highest),
                class_2561.method_43470("Recently Listed").method_54663(recent))));
        return SniperBot.selectedSort(filter);
    }

    @Test
    void sortReading() {
        assertEquals(SniperBot.Sort.RECENT, sort(0xAAAAAA, 0xAAAAAA, 0x55FF55));
        assertEquals(SniperBot.Sort.LOWEST, sort(0x555555, 0xAAAAAA, 0xAAAAAA));
        assertEquals(SniperBot.Sort.HIGHEST, sort(0x550000, 0xFFFF55, 0x00AA00));
        assertEquals(SniperBot.Sort.UNKNOWN, sort(0xFF0000, 0x00FF00, 0x0000AA));
    }

    @Test
    void confirmChecks() throws Throwable {
        Launcher.runScenario(TRIES + "confirmChecks");
    }

    @Test
    void stops() throws Throwable {
        Launcher.runScenario(TRIES + "stops");
    }

    @Test
    void budget() throws Throwable {
        Launcher.runScenario(TRIES + "budget");
    }

    @Test
    void receipts() throws Throwable {
        Launcher.runScenario(TRIES + "receipts");
    }
}
