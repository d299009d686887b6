package net.valnenia.client.module.impl.donutmacros;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valnenia.client.chat.ModuleChat;
import net.valnenia.client.module.ClientModule;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_746;

/**
 * Lists items on the AH with {@code /ah sell <price>}, one stack at a time from the main hand, and keeps
 * count of what was listed and sold from the server's chat lines.
 */
@Environment(EnvType.CLIENT)
final class AuctionHouse {
    private static final Pattern WAIT = Pattern.compile("^you need to wait another (\\d+(?:\\.\\d+)?) seconds?");
    private static final int HOTBAR = 9;

    /** Unchecked: a step of the AH that did not go as expected. */
    static final class Problem extends RuntimeException {
        Problem(String message) {
            super(message);
        }
    }

    /**
     * startDelayMs before the first listing; no new listing once batchMs have passed in one call; answerMs
     * to wait for the server's answer; stacks under minCount are kept; gapMs (and at most perMinute
     * listings a minute) between listings; a listing's total is at least minTotal; a listing the server
     * holds back with a cooldown is tried again up to tries times, waiting at most holdCapMs; slots is
     * how many inventory slots are searched.
     */
    record Config(long startDelayMs, long batchMs, long answerMs, int minCount, long gapMs, long minTotal,
            double tries, double perMinute, int slots, long holdCapMs) {
    }

    /** An item to sell at {@code price} (per item when {@code perItem}), with its listed and sold counts. */
    static final class Stock {
        final SnipeTarget product;
        final long price;
        final boolean perItem;
        volatile int listed;
        volatile int sold;
        volatile long earned;

        Stock(SnipeTarget product, boolean perItem) {
            this.product = product;
            this.price = product.maxPrice;
            this.perItem = perItem;
        }
    }

    private final ClientModule module;
    private final MacroWorker worker;
    private final Config config;
    private final String ign;
    private final Gui gui;

    private volatile long listedAt;
    private volatile long refusedAt;
    private volatile long holdUntil;

    AuctionHouse(ClientModule module, MacroWorker worker, Config config, String ign) {
        this.module = module;
        this.worker = worker;
        this.config = config;
        this.ign = ServerText.normalize(ign);
        this.gui = new Gui(worker);
    }

    /** How many inventory stacks hold the product. */
    int countInventory(SnipeTarget product) {
        return worker.call(() -> {
            int stacks = 0;
            for (int i = 0; i < config.slots(); i++) {
                if (sellable(Gui.mc().field_1724.method_31548().method_5438(i), product)) {
                    stacks++;
                }
            }
            return stacks;
        });
    }

    private boolean sellable(class_1799 stack, SnipeTarget product) {
        return !stack.method_7960() && stack.method_7947() >= config.minCount() && product.sameKind(stack);
    }

    /** Lists up to {@code max} stacks of the stock; returns how many were listed and adds them to {@code counter[0]}. */
    int listSome(Stock stock, int max, int[] counter) {
        gui.closeAll();
        worker.sleep(config.startDelayMs());
        long end = System.currentTimeMillis() + config.batchMs();
        long gap = Math.max(config.gapMs(), Math.round(60_000 / config.perMinute()));
        int listed = 0;
        for (int slot = 0; slot < config.slots() && listed < max && System.currentTimeMillis() < end; slot++) {
            int count = inHand(stock, slot);
            if (count <= 0) {
                continue;
            }
            long total = Math.max(config.minTotal(), stock.perItem ? stock.price * count : stock.price);
            for (int attempt = 0; attempt < config.tries(); attempt++) {
                worker.sleep(holdUntil - System.currentTimeMillis());
                long mark = System.currentTimeMillis();
                gui.command("ah sell " + total);
                worker.waitFor(() -> listedAt >= mark || refusedAt >= mark || holdUntil >= mark, config.answerMs());
                if (listedAt >= mark) {
                    listed++;
                    counter[0]++;
                    stock.listed++;
                    ModuleChat.send(module, ModuleChat.body().text("Listed ").value(count).text("x for $")
                            .value(ServerText.shortMoney(total)).text("."));
                } else if (holdUntil >= mark) {
                    continue;
                }
                break;
            }
            worker.sleep(gap);
        }
        return listed;
    }

    /** Puts the stack in inventory slot {@code slot} in the main hand if it is the product; its count, else 0. */
    private int inHand(Stock stock, int slot) {
        return worker.call(() -> {
            class_746 player = Gui.mc().field_1724;
            class_1661 inventory = player.method_31548();
            class_1799 stack = inventory.method_5438(slot);
            if (!sellable(stack, stock.product)) {
                return 0;
            }
            int selected = inventory.method_67532();
            if (slot != selected) {
                // Player screen handler slots: 36-44 are the hotbar, 9-35 the rest of the inventory.
                int handlerSlot = slot < HOTBAR ? 36 + slot : slot;
                Gui.mc().field_1761.method_2906(player.field_7498.field_7763, handlerSlot, selected,
                        class_1713.field_7791, player);
            }
            return stack.method_7947();
        });
    }

    /** Reads listing answers, cooldowns and sales from a normalised chat line. */
    void onChat(String line, List<Stock> stocks) {
        long now = System.currentTimeMillis();
        Matcher wait = WAIT.matcher(line);
        if (wait.find()) {
            holdUntil = now + Math.min(config.holdCapMs(), Math.round(Double.parseDouble(wait.group(1)) * 1000) + 100);
        }
        if (line.contains("listed") && (line.startsWith("you") || (!ign.isEmpty() && line.contains(ign)))) {
            listedAt = now;
        } else if (line.contains("can't") || line.contains("cannot")) {
            refusedAt = now;
        }
        if (line.contains("bought your")) {
            List<Double> money = ServerText.moneyAll(line.substring(line.lastIndexOf(" for ") + 1));
            for (Stock stock : stocks) {
                if (stocks.size() == 1 || ServerText.key(line).contains(ServerText.key(stock.product.describe()))) {
                    stock.sold++;
                    stock.earned += money.isEmpty() ? 0 : Math.round(money.get(0));
                    break;
                }
            }
        }
    }

    /** E.g. "Listed 3, sold 2 for $12.8k". */
    static String summary(List<Stock> stocks) {
        int listed = 0;
        int sold = 0;
        long earned = 0;
        for (Stock stock : stocks) {
            listed += stock.listed;
            sold += stock.sold;
            earned += stock.earned;
        }
        return "Listed " + listed + ", sold " + sold + " for $" + ServerText.shortMoney(earned) + ".";
    }
}
