package net.valnenia.client.module.impl.donutmacros;

import static net.valnenia.client.Tries.check;
import static net.valnenia.client.module.impl.donutmacros.AhServer.DIAMOND;
import static net.valnenia.client.module.impl.donutmacros.AhServer.EMERALD;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import net.valnenia.client.module.ModuleRegistry;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.Setting;
import net.valnenia.client.module.setting.StringSetting;

/** AH Sniper scenarios, run on the game thread by the launcher against an {@link AhServer}. */
public final class AhSniperTries {
    private static final List<String> OUT = new CopyOnWriteArrayList<>();

    static {
        PrintStream console = System.out;
        StringBuilder line = new StringBuilder();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                console.write(b);
                if (b == '\n') {
                    OUT.add(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }, true));
    }

    private AhSniperTries() {
    }

    /** Started from its saved config: opens the AH, sorts by Recently Listed, buys, re-lists, stops on max buys. */
    public static void job() throws Exception {
        AhSniperModule module = ModuleRegistry.get(AhSniperModule.class);
        check(module.isEnabled(), "module on from its saved config");
        AhServer server = new AhServer();
        server.list(DIAMOND, 1, 200, "5h");
        server.list(DIAMOND, 64, 6400, "5h");
        server.list(DIAMOND, 1, 90, "10m");
        server.list(EMERALD, 1, 5, "5h");
        server.list(DIAMOND, 2, 200, "3h");
        server.join();
        run(server, () -> said("Sniped 2 items"), 60_000);
        check(said("[send-command] /ah diamond") && server.sort == 2, "opened the AH and sorted by Recently Listed");
        check(said("[send-command] /ah sell 300") && said("[send-command] /ah sell 9600"), "re-listed both buys");
        check(said("Reached 2 buys, stopping."), "stopped on max buys");
        check(said("Sniped 2 items for $6.6k. Listed 2, sold 0 for $0."), "summary");
        check(!module.isEnabled(), "module off");
        check(server.listings.stream().filter(l -> l.stack().method_7909() == DIAMOND && l.price() <= 200).count() == 2,
                "skipped the listing over the price and the one with too little time");
    }

    /** A confirm chest asking more than the listing is closed unbought; a purchase dialog is checked and pressed. */
    public static void confirmChecks() throws Exception {
        AhServer server = start(AhServer.Confirm.CHEST, "only-confirm", "true");
        server.overcharge = 5000;
        server.list(DIAMOND, 64, 6400, "5h");
        run(server, () -> said("Did not buy Diamond: the menu asked $11.4k."), 20_000);
        check(server.listings.size() == 1, "nothing bought from the wrong menu");
        server.overcharge = 0;
        server.confirm = AhServer.Confirm.DIALOG;
        run(server, () -> said("Sniped Diamond for $6.4k"), 30_000);
        check(server.listings.isEmpty(), "bought through the dialog");
    }

    /** An instant buy with Only Buy With Confirm on stops; a refused buy for money stops. */
    public static void stops() throws Exception {
        AhServer server = start(AhServer.Confirm.NONE, "only-confirm", "true");
        server.list(DIAMOND, 1, 100, "5h");
        run(server, () -> said("Sniped 1 item for $100."), 20_000);
        check(said("Only Buy With Confirm is on"), "stopped after an unconfirmed buy");
        server = start(AhServer.Confirm.CHEST, "only-confirm", "true");
        server.money = 50;
        server.list(DIAMOND, 1, 100, "5h");
        run(server, () -> said("Sniped 0 items for $0."), 20_000);
        check(said("Not enough money for Diamond at $100, stopping."), "stopped on not enough money");
    }

    /** Spending reaches the budget: stops. */
    public static void budget() throws Exception {
        AhServer server = start(AhServer.Confirm.CHEST, "budget", "200");
        server.list(DIAMOND, 1, 100, "5h");
        server.list(DIAMOND, 2, 160, "5h");
        server.list(DIAMOND, 1, 100, "5h");
        run(server, () -> said("Sniped 2 items for $200."), 30_000);
        check(said("Spent $200 of your $200 limit, stopping."), "stopped on the budget");
        check(server.listings.size() == 1 && server.listings.get(0).price() == 160, "the listing over the budget left");
    }

    /** A receipt without a count books a whole stack; a receipt naming another item stops as a wrong buy. */
    public static void receipts() throws Exception {
        AhServer server = start(AhServer.Confirm.CHEST, "max-buys", "1");
        server.receiptCount = false;
        server.list(DIAMOND, 64, 6400, "5h");
        run(server, () -> said("Sniped 1 item for $6.4k."), 20_000);
        check(said("Reached 1 buy, stopping."), "booked the stack");
        server = start(AhServer.Confirm.CHEST, "max-buys", "1");
        server.receiptName = "Emerald";
        server.list(DIAMOND, 1, 100, "5h");
        run(server, () -> said("plus 1 wrong listing for $100"), 20_000);
        check(said("Bought the wrong listing: 1x emerald for $100."), "wrong listing");
    }

    /** A fresh server joined, the module set up for a diamond under 110 each (and one setting changed) and on. */
    private static AhServer start(AhServer.Confirm confirm, String id, String value) throws Exception {
        AhSniperModule module = ModuleRegistry.get(AhSniperModule.class);
        module.setEnabled(false);
        long settled = System.currentTimeMillis() + 500;
        run(null, () -> System.currentTimeMillis() > settled, 1000);
        for (Setting setting : module.settings()) {
            String want = setting.id().equals(id) ? value : switch (setting.id()) {
                case "search", "item" -> "diamond";
                case "max-price" -> "110";
                case "settle-ms" -> "100";
                case "refresh-ms" -> "400";
                case "only-confirm" -> "false";
                default -> null;
            };
            if (want == null) setting.resetToDefault();
            else if (setting instanceof StringSetting s) s.set(want);
            else if (setting instanceof NumberSetting n) n.set(Float.parseFloat(want));
            else if (setting instanceof BooleanSetting b) b.set(Boolean.parseBoolean(want));
        }
        OUT.clear();
        AhServer server = new AhServer();
        server.confirm = confirm;
        server.join();
        module.setEnabled(true);
        return server;
    }

    private static boolean said(String text) {
        return OUT.stream().anyMatch(line -> line.contains(text));
    }

    /** Runs frames and the server until {@code done} holds; fails after the timeout. */
    private static void run(AhServer server, BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            check(System.currentTimeMillis() < end, "timed out; output: " + OUT);
            if (server != null) server.step();
            class_310.method_1551().method_1523(true);
            Thread.sleep(5);
        }
    }
}
