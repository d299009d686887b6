/*
 * Simulates the server side of an auction house for macro tests, over a connection object it
 * shares with the client. Each step() call reads the client's packets since the last call, in
 * order, and answers them. Commands open the house, list the item in slot 0, or confirm a dialog
 * purchase. Clicks pick listings, change the sort, confirm a chest purchase or swap inventory
 * slots. Every answer goes through conn, and menus draw ids from one counter and revisions from
 * another. Tests set confirm, overcharge, receiptCount and receiptName to vary how purchases are
 * confirmed and reported.
 */
package net.valnenia.client.module.impl.donutmacros;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.*;

/**
 * Plays a server with an auction house through the stand-in's connection: reads what the client sent,
 * answers with menus, dialogs and chat. Pages sort by lowest, highest or recently listed (Filter at 47),
 * refresh at 49; a listing click buys at once, through a confirm chest or a dialog.
 */
public final class AhServer {
    /**
     * How a listing click is confirmed: bought at once, through a 27-slot chest whose slot 11
     * confirms, or through a dialog whose Confirm runs the ahconfirm command.
     */
    enum Confirm { NONE, CHEST, DIALOG }

    /**
     * order is the listing's index at insertion, which the Recently Listed sort uses to put the
     * newest first.
     */
    record Listing(class_1799 stack, long price, String left, int order) {}

    static final class_1792 DIAMOND = new class_1792("diamond");
    static final class_1792 EMERALD = new class_1792("emerald");
    static final class_1792 LIME = new class_1792("lime_stained_glass_pane");
    static final class_1792 RED = new class_1792("red_stained_glass_pane");
    static final class_1792 GRAY = new class_1792("gray_stained_glass_pane");

    /**
     * The client's packets collect in conn.sent, and step walks them with the read index.
     */
    final class_2535 conn = new class_2535();
    final List<Listing> listings = new ArrayList<>();
    /**
     * The player's 36 slots as this server tracks them. give updates an entry and tells the client
     * in one step.
     */
    final class_1799[] inv = new class_1799[36];
    Confirm confirm = Confirm.CHEST;
    long money = 1_000_000;
    /** A confirm chest asks this much more than the listing. */
    long overcharge;
    /** Receipts show "64x " before the name. */
    boolean receiptCount = true;
    /** Receipts name this item instead of the one bought (null = the right one). */
    String receiptName;
    /**
     * 0 is lowest price, 1 is highest price, 2 is recently listed. Clicking slot 47 cycles through
     * them.
     */
    int sort;
    /**
     * Last menu id handed out. Each opened menu takes the next one, so the auction and confirm
     * menus never share an id.
     */
    private int sync;
    /**
     * -1 while no auction menu is open. A click only counts when its id matches the open menu's
     * id.
     */
    private int ahSync = -1;
    private int confirmSync = -1;
    private int revision;
    /**
     * Index of the next unread packet in conn.sent.
     */
    private int read;
    /**
     * The listing of the last pick, bought later by the confirm chest or the ahconfirm command.
     */
    private Listing pending;

    AhServer() {
        // Starts every slot at the empty stack, so command and buy can test any slot without a
        // null check.
        Arrays.fill(inv, class_1799.field_8037);
    }

    void join() {
        new class_634(class_310.method_1551(), conn, new class_642("AH", "localhost"));
        conn.method_10770(new class_2678());
    }

    void list(class_1792 item, int count, long price, String left) {
        listings.add(new Listing(new class_1799(item, count), price, left, listings.size()));
    }

    static class_1799 named(class_1792 item, String name, class_2561... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(lore)));
        return stack;
    }

    static class_5250 text(String s) {
        return class_2561.method_43470(s);
    }

    void chat(String line) {
        conn.method_10770(new class_7439(text(line), false));
    }

    /** Answers everything the client sent since the last step. */
    void step() {
        // Advancing read as it goes means each client packet is answered once, however often step
        // runs.
        while (read < conn.sent.size()) {
            class_2596<?> packet = conn.sent.get(read++);
            if (packet instanceof class_7472 command) {
                command(command.comp_808());
            } else if (packet instanceof class_2813 click) {
                click(click);
            } else if (packet instanceof class_2815) {
                // A packet of this type clears both menu ids, so later clicks carrying the old ids
                // match nothing.
                ahSync = confirmSync = -1;
            }
        }
    }

    private void command(String command) {
        if (command.startsWith("ah sell ")) {
            if (inv[0].method_7960()) {
                chat("You can't sell air!");
                return;
            }
            // The price is the text after "ah sell " (8 characters). parseLong throws on text that
            // is not a number. The listed stack is slot 0, which is emptied next.
            listings.add(new Listing(inv[0], Long.parseLong(command.substring(8)), "2d", listings.size()));
            chat("You listed " + inv[0].method_7964().getString() + " for $" + command.substring(8) + ".");
            give(0, class_1799.field_8037);
        } else if (command.equals("ah") || command.startsWith("ah ")) {
            ahSync = ++sync;
            conn.method_10770(new class_3944(sync, class_3917.field_17327, text("Auction House (Page 1)")));
            page();
        } else if (command.equals("ahconfirm") && pending != null) {
            buy(pending);
        }
    }

    private void click(class_2813 click) {
        // Slots 0 to 44 show listings in the current sort order. A click past the last listing
        // does nothing.
        if (click.syncId() == ahSync && click.slot() < 45) {
            List<Listing> shown = sorted();
            if (click.slot() < shown.size()) {
                pick(shown.get(click.slot()));
            }
        } else if (click.syncId() == ahSync && (click.slot() == 47 || click.slot() == 49)) {
            // Slot 47 cycles the sort 0→1→2→0, and slot 49 keeps the sort and only resends the
            // page.
            sort = click.slot() == 47 ? (sort + 1) % 3 : sort;
            page();
        } else if (click.syncId() == confirmSync && click.slot() == 11) {
            // Answers on confirmSync and clears the id before buying, so a second click on slot 11
            // does nothing.
            conn.method_10770(new class_2645(confirmSync));
            confirmSync = -1;
            buy(pending);
        } else if (click.syncId() == 0 && click.action() == class_1713.field_7791) {
            // A click with this action in window 0 swaps two slots. Slots 36 and up map back to
            // hotbar indexes (slot 40 → inv[4]), and the button number names the other slot.
            int from = click.slot() >= 36 ? click.slot() - 36 : click.slot();
            class_1799 moved = inv[from];
            give(from, inv[click.button()]);
            give(click.button(), moved);
        }
    }

    private void pick(Listing listing) {
        pending = listing;
        // The confirm shows the price plus overcharge, but buy takes only listing.price() from
        // money.
        long asked = listing.price() + overcharge;
        if (confirm == Confirm.NONE) {
            buy(listing);
        } else if (confirm == Confirm.CHEST) {
            confirmSync = ++sync;
            conn.method_10770(new class_3944(sync, class_3917.field_17326, text("Confirm Purchase")));
            List<class_1799> menu = new ArrayList<>();
            for (int i = 0; i < 27; i++) {
                // Slot 11 is Confirm with the asked price, 13 the item, 15 Cancel, and the rest
                // gray filler.
                menu.add(i == 11 ? named(LIME, "Confirm", text("Price: $" + asked))
                        : i == 13 ? shown(listing) : i == 15 ? named(RED, "Cancel") : named(GRAY, " "));
            }
            conn.method_10770(new class_2649(sync, ++revision, menu, class_1799.field_8037));
        } else {
            conn.method_10770(new class_11420(new class_11417(text("Confirm Purchase"),
                    List.of(text("Buy for $" + asked + "?"), shown(listing)),
                    List.of(new class_11417.class_11418(text("Confirm"), "ahconfirm"),
                            new class_11417.class_11418(text("Cancel"), null)))));
        }
    }

    private void buy(Listing listing) {
        // A listing bought earlier is gone from listings. Records compare by value, and order
        // keeps two otherwise equal listings apart.
        if (!listings.contains(listing)) {
            chat("This item is no longer available!");
        } else if (money < listing.price()) {
            chat("You don't have enough money!");
        } else {
            money -= listing.price();
            listings.remove(listing);
            // Scans from slot 0 for the first empty slot.
            int free = 0;
            while (!inv[free].method_7960()) free++;
            // A new stack of the listed item and count, without the lore that shown adds.
            give(free, new class_1799(listing.stack().method_7909(), listing.stack().method_7947()));
            int count = listing.stack().method_7947();
            String name = receiptName != null ? receiptName : listing.stack().method_7964().getString();
            // With the defaults, buying 64 of an item for 1500000 reports "You bought 64x <name>
            // for $1,500,000" in a locale that groups digits with commas.
            chat("You bought " + (receiptCount ? count + "x " : "") + name + " for $" + String.format("%,d", listing.price()));
            // If the house has been opened, its page is resent without the bought listing.
            if (ahSync >= 0) page();
        }
    }

    private void give(int slot, class_1799 stack) {
        inv[slot] = stack;
        // Hotbar indexes 0-8 map to window slots 36-44, and other indexes are used as they are, so
        // give(2, …) updates window slot 38.
        conn.method_10770(new class_2653(0, ++revision, slot < 9 ? 36 + slot : slot, stack));
    }

    private List<Listing> sorted() {
        // Descending orders negate the key. Equal keys keep insertion order, since sorting an
        // ordered stream is stable.
        Comparator<Listing> order = sort == 0 ? Comparator.comparingLong(Listing::price)
                : sort == 1 ? Comparator.comparingLong((Listing l) -> -l.price())
                : Comparator.comparingInt((Listing l) -> -l.order());
        return listings.stream().sorted(order).toList();
    }

    private class_1799 shown(Listing listing) {
        class_1799 stack = new class_1799(listing.stack().method_7909(), listing.stack().method_7947());
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(text("Price: $" + String.format("%,d", listing.price())),
                text("Seller: Bob"), text("Expires in " + listing.left()))));
        return stack;
    }

    private void page() {
        List<class_1799> page = new ArrayList<>();
        List<Listing> shown = sorted();
        for (int i = 0; i < 54; i++) {
            // Slots 0-44 hold listings and then empty stacks. Slot 47 is Filter with one line per
            // sort, 49 is Refresh, and the other slots of the bottom rows are gray filler.
            page.add(i < shown.size() && i < 45 ? shown(shown.get(i)) : i < 45 ? class_1799.field_8037
                    : i == 47 ? named(class_1802.field_8239, "Filter", option("Lowest Price", 0),
                            option("Highest Price", 1), option("Recently Listed", 2))
                    : i == 49 ? named(class_1802.field_8782, "Refresh") : named(GRAY, " "));
        }
        // Sent under ahSync, with a new revision each time, to redraw the open auction menu.
        conn.method_10770(new class_2649(ahSync, ++revision, page, class_1799.field_8037));
    }

    private class_2561 option(String name, int index) {
        // The line for the current sort gets the first color and the other lines the second, each
        // after a bullet in a fixed color.
        return text("• ").method_54663(0x555555).method_10852(text(name).method_54663(sort == index ? 0x55FF55 : 0xAAAAAA));
    }
}
