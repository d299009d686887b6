package net.valnenia.client.module.impl.donutmacros;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valnenia.client.chat.ModuleChat;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5251;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the AH for listings matching a target and buys them, optionally re-listing what it bought.
 *
 * <p>Runs on the worker thread; reads come from the render thread through {@code worker.call}. Listings
 * are identified by a content fingerprint rather than a slot number, and every purchase is confirmed
 * from the chat receipt, not from the click that was sent.
 */
@Environment(EnvType.CLIENT)
final class SniperBot {
    private static final Logger LOGGER = LoggerFactory.getLogger("Anubis");

    // Cooldown message, e.g. "you need to wait another 0.24 seconds".
    private static final Pattern RATE_LIMIT = Pattern.compile("^you need to wait another ([\\d.]+) seconds?");
    private static final double MAX_WAIT_SECONDS = 30.0;

    // Leading quantity of a purchase receipt, at most four digits.
    private static final Pattern BOUGHT_COUNT = Pattern.compile("^(\\d{1,4})\\s*x?\\s+");

    /**
     * Lore lines like {@code "5m 8s"} — the time left on a listing. The value changes between reads, so
     * it is left out of {@link #fingerprint}.
     */
    private static final Pattern TIME = Pattern.compile("\\d+\\s*[dhms]\\b");

    private static final int LISTING_SLOTS = 45;
    private static final int DEFAULT_FILTER = 47;
    private static final int DEFAULT_REFRESH = 49;
    private static final long OPEN_TIMEOUT_MS = 10000L;
    private static final long CONTENT_TIMEOUT_MS = 3000L;
    private static final long SORT_TIMEOUT_MS = 3000L;
    private static final long SETTLE_MS = 150L;
    private static final long SETTLE_LIMIT_MS = 1500L;
    private static final int SETTLE_TICKS = 2;
    private static final long ANSWER_DEFAULT_MS = 1000L;
    private static final long ANSWER_MIN_MS = 700L;
    private static final long ANSWER_MAX_MS = 3000L;
    private static final long ANSWER_SLACK_MS = 300L;
    private static final double CONFIRM_PRICE_SLACK = 1.02;
    private static final long BUY_TIMEOUT_MS = 4000L;
    private static final long SCREEN_GRACE_MS = 400L;
    private static final long REOPEN_WAIT_MS = 1000L;
    private static final long LATE_PURCHASE_MS = 15000L;
    private static final long FAILED_SKIP_MS = 60000L;
    private static final long WRONG_SKIP_MS = 600000L;
    private static final long BOUGHT_SKIP_MS = 15000L;
    private static final long RECOVERY_MS = 2000L;
    private static final long POLL_MS = 2L;
    private static final int TIMER_SLACK_MINUTES = 2;
    private static final int STRIKES_TO_SKIP = 2;
    private static final int UNREADABLE_TO_STOP = 4;

    /** The AH's sort options, as read from the Filter button. */
    @Environment(EnvType.CLIENT)
    enum Sort {UNKNOWN, LOWEST, HIGHEST, RECENT}

    /** What one look at the purchase menu found — {@link #confirmStep}'s result. */
    @Environment(EnvType.CLIENT)
    private enum Step {
        /** No confirm menu to act on yet. */
        WAIT,
        /** The confirm button was pressed. */
        PRESSED,
        /** The menu was rejected; {@code problem[0]} explains. */
        WRONG
    }

    /** A listing that was clicked, with everything needed to check its purchase. */
    @Environment(EnvType.CLIENT)
    private record Hit(int slot, class_1799 stack, long total, long unit, int minutes, String fingerprint, String name) {}

    /**
     * at is when the receipt line arrived; total is -1 when the receipt showed no price.
     */
    @Environment(EnvType.CLIENT)
    private record Purchase(long at, int count, String name, long total) {}

    /** Why a purchase menu was rejected, and whether the rejection is certain rather than a menu not read yet. */
    @Environment(EnvType.CLIENT)
    private record Problem(String reason, boolean fatal) {}

    /**
     * Returned by pageTick when the AH is not open, and compared by identity.
     */
    private static final Hit CLOSED = new Hit(-1, class_1799.field_8037, 0L, 0L, -1, "", "");

    private final AhSniperModule module;
    private final MacroWorker worker;
    private final Gui gui;
    private final SnipeTarget target;
    private final long refreshMs;
    private final long settleMs;
    private final long budget;
    private final boolean requireConfirm;
    private final int maxBuys;
    private final AuctionHouse ah;
    private final AuctionHouse.Stock stock;
    private final List<AuctionHouse.Stock> stocks;

    /** Listing fingerprints not to click, with the time each skip expires. */
    private final Map<String, Long> skip = new HashMap<>();
    /** Rejected purchase menus per fingerprint — two and the listing is skipped for longer. */
    private final Map<String, Integer> strikes = new HashMap<>();

    /**
     * Time of the latest receipt, or of the latest matching chat line, set in onChat. Buys compare
     * these against their click time.
     */
    private volatile Purchase purchase;
    private volatile long goneAt;
    private volatile long poorAt;
    private volatile long ownAt;

    /** Earliest time the next /ah may be sent, after a cooldown message. */
    private volatile long holdUntil;
    private long handledAt;
    private Hit lastHit;
    private long lastClickAt;

    /**
     * Resetting to this value makes the next page key count as a change.
     */
    private long pageKey = Long.MIN_VALUE;
    private long pageChangedAt;
    private int pageChangedTick;
    /** A refresh click was sent and the page has not changed since. */
    private boolean refreshPending;
    private long refreshSentAt;
    /** Smoothed time the AH takes to answer a refresh click. */
    private long answerMs;
    private long nextRefresh;

    /** Whether the current buy went through a confirm menu or dialog. */
    private volatile boolean confirmPressed;
    private boolean instantWarned;

    /** Purchase menus in a row that could not be checked. */
    private int unreadable;

    private int bought;
    /** Bought items not yet listed for sale. */
    private int unsold;
    /** What was paid for the right listings. */
    private long spent;
    /** Purchases that did not match the target. */
    private int wrong;
    private long wrongSpent;

    SniperBot(AhSniperModule module, MacroWorker worker, SnipeTarget target, long refreshMs, long settleMs,
            long budget, boolean requireConfirm, int maxBuys, long sellPrice, String ign) {
        this.module = module;
        this.worker = worker;
        this.gui = new Gui(worker);
        this.target = target;
        this.refreshMs = refreshMs;
        this.settleMs = settleMs;
        this.budget = budget;
        this.requireConfirm = requireConfirm;
        this.maxBuys = maxBuys;
        if (sellPrice > 0) {
            ah = new AuctionHouse(module, worker,
                    new AuctionHouse.Config(0L, 60_000L, 20_000L, 1, 1000, 0L, 3.0, 20.0, 36, 15_000L), ign);
            stock = new AuctionHouse.Stock(target.product(sellPrice), true);
            stocks = List.of(stock);
        } else {
            ah = null;
            stock = null;
            stocks = List.of();
        }
    }

    private void say(ModuleChat.Body body) {
        ModuleChat.send(module, body);
    }

    void run() {
        say(ModuleChat.body()
                .text("Sniping ").name(target.describe())
                .text(" under $").value(ServerText.shortMoney(target.maxPrice))
                .text(target.minMinutes > 0 ? " with " + formatMinutes(target.minMinutes) + "+ left" : "")
                .text(stock != null ? ", selling at $" + ServerText.shortMoney(stock.price) : "")
                .text(budget > 0 ? ", spending at most $" + ServerText.shortMoney(budget) : "")
                .text("."));

        while (true) {
            worker.check();
            try {
                // Checked on the render thread: without a player and a connection there is nothing
                // to click.
                boolean ready = worker.call(() -> Gui.mc().field_1724 != null && Gui.mc().method_1562() != null);
                if (!ready) {
                    worker.sleep(RECOVERY_MS);
                    continue;
                }
                // Stock left from earlier buys is listed before the next round of sniping.
                if (stock != null && unsold > 0) sellStock();
                snipe();
            } catch (MacroWorker.Cancelled cancelled) {
                throw cancelled;
            } catch (RuntimeException failure) {
                // Exceptions with no message are reported by their class name.
                String reason = failure.getMessage() == null ? failure.getClass().getSimpleName() : failure.getMessage();
                say(ModuleChat.body().warn(reason).text(", trying again."));
                worker.check();
                gui.closeAll();
                worker.sleep(RECOVERY_MS);
            }
        }
    }

    private void snipe() {
        openAuction();
        ensureRecent();
        // Resetting the key makes the first tick count as a page change, so nothing is clicked
        // until the freshly opened page has settled.
        pageKey = Long.MIN_VALUE;
        refreshPending = false;
        nextRefresh = System.currentTimeMillis() + refreshMs;

        while (true) {
            worker.check();
            // A receipt that arrived after an earlier buy gave up still belongs to that click.
            Purchase late = purchase;
            // A receipt is booked at most once: bought() moves handledAt up to its time. One
            // outside the late window is only marked as handled.
            if (late != null && late.at() > handledAt) {
                if (lastHit != null && late.at() - lastClickAt <= LATE_PURCHASE_MS) {
                    if (bought(lastHit, late)) {
                        return;
                    }
                    // bought() has already moved handledAt past this receipt, so the next pass
                    // does not take it again.
                    continue;
                }
                handledAt = late.at();
            }

            long mark = System.currentTimeMillis();
            Hit hit = worker.call(this::pageTick);
            if (hit == CLOSED) {
                return;
            }
            if (hit == null) {
                worker.sleep(POLL_MS);
                continue;
            }
            lastHit = hit;
            lastClickAt = mark;
            if (handleBuy(hit, mark)) {
                return;
            }
            // Not bought and still on the AH: wait for the page to settle again before the next click.
            pageKey = Long.MIN_VALUE;
            nextRefresh = System.currentTimeMillis() + refreshMs;
        }
    }

    private void openAuction() {
        gui.closeAll();
        // holdUntil is set from a cooldown message in chat; sending /ah before it would only get
        // the cooldown message again.
        long wait = holdUntil - System.currentTimeMillis();
        if (wait > 0) {
            worker.sleep(wait);
        }
        gui.command("ah " + target.search);
        if (!worker.waitFor(SniperBot::auctionOpenNow, OPEN_TIMEOUT_MS)) {
            throw new AuctionHouse.Problem("The AH did not open");
        }
        // Wait for the control row to arrive before reading the page.
        worker.waitFor(() -> {
            if (!auctionOpenNow()) {
                return true;
            }
            List<class_1799> stacks = Gui.containerNow();
            return refreshSlot(stacks) >= 0 || filterSlot(stacks) >= 0;
        }, CONTENT_TIMEOUT_MS);
        settle();
    }

    /**
     * Waits until the open menu's state id has stayed the same for a moment, giving up after a limit.
     */
    private void settle() {
        long end = System.currentTimeMillis() + SETTLE_LIMIT_MS;
        // Polls every 25 ms. It returns once the state id has stayed the same for SETTLE_MS, and
        // after SETTLE_LIMIT_MS it returns without any error.
        int last = worker.call(SniperBot::stateNow);
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            worker.sleep(25);
            int state = worker.call(SniperBot::stateNow);
            long now = System.currentTimeMillis();
            if (state != last) {
                last = state;
                stableSince = now;
                continue;
            }
            if (now - stableSince >= SETTLE_MS) {
                return;
            }
        }
    }

    private static int stateNow() {
        class_746 player = Gui.mc().field_1724;
        return player == null ? -1 : player.field_7512.method_37421();
    }

    /**
     * Whether an AH page is open: a container not titled as an order menu, and either titled as the
     * auction or showing the refresh button.
     */
    private static boolean auctionOpenNow() {
        if (!Gui.containerOpenNow()) {
            return false;
        }
        String title = ServerText.normalize(Gui.mc().field_1755.method_25440());
        // A title containing "order" is rejected even when it also mentions the auction.
        if (title.contains("order")) {
            return false;
        }
        return title.contains("auction") || refreshSlot(Gui.containerNow()) >= 0;
    }

    /**
     * Switches the AH to Recently Listed by clicking the Filter button until it reads so.
     */
    private void ensureRecent() {
        // Each Filter click moves the sort on by one, so a few attempts cover every option.
        for (int attempt = 0; attempt < 4; attempt++) {
            int[] state = worker.call(() -> {
                List<class_1799> stacks = Gui.containerNow();
                int slot = filterSlot(stacks);
                return new int[] {slot, slot < 0 ? Sort.UNKNOWN.ordinal()
                        : selectedSort(stacks.get(slot)).ordinal()};
            });
            if (state[0] < 0) {
                say(ModuleChat.body().warn("No Filter button found")
                        .text(", sniping with the current sorting."));
                return;
            }
            Sort sort = Sort.values()[state[1]];
            if (sort == Sort.RECENT) {
                return;
            }
            // Unreadable is only tolerated on the first look.
            if (sort == Sort.UNKNOWN && attempt > 0) {
                say(ModuleChat.body().warn("Could not read the Filter")
                        .text(", make sure it is on Recently Listed."));
                return;
            }
            String before = gui.fingerprint();
            gui.click(state[0], 0, class_1713.field_7790);
            // From an unknown sort any menu change is accepted. From a known sort, the wait lasts
            // until a different known sort can be read.
            if (sort == Sort.UNKNOWN) {
                gui.waitChange(before, SORT_TIMEOUT_MS);
            } else {
                worker.waitFor(() -> {
                    Sort now = sortNow();
                    return now != Sort.UNKNOWN && now != sort;
                }, SORT_TIMEOUT_MS);
            }
            settle();
        }
    }

    /**
     * The sort shown now; UNKNOWN unless the AH is open with nothing on the cursor.
     */
    private static Sort sortNow() {
        class_746 player = Gui.mc().field_1724;
        // A stack on the cursor makes the sort read as UNKNOWN, the same as a closed AH.
        if (player == null || !auctionOpenNow() || !player.field_7512.method_34255().method_7960()) {
            return Sort.UNKNOWN;
        }
        List<class_1799> stacks = Gui.containerNow();
        int slot = filterSlot(stacks);
        return slot < 0 ? Sort.UNKNOWN : selectedSort(stacks.get(slot));
    }

    private static int filterSlot(List<class_1799> stacks) {
        for (int i = LISTING_SLOTS; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (!stack.method_7960() && (stack.method_31574(class_1802.field_8239) || Gui.nameOf(stack).contains("filter"))) {
                return i;
            }
        }
        // Slot 47 is the fallback only when it holds something; an empty slot means no Filter
        // button.
        return stacks.size() > DEFAULT_FILTER && !stacks.get(DEFAULT_FILTER).method_7960()
                ? DEFAULT_FILTER : -1;
    }

    /** The AH's refresh button, found by its item anywhere in the control row. */
    private static int refreshSlot(List<class_1799> stacks) {
        for (int i = LISTING_SLOTS; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (!stack.method_7960() && stack.method_31574(class_1802.field_8782)) {
                return i;
            }
        }
        return stacks.size() > DEFAULT_REFRESH
                && stacks.get(DEFAULT_REFRESH).method_31574(class_1802.field_8782)
                ? DEFAULT_REFRESH : -1;
    }

    /**
     * Which option the Filter button has selected, read from its lore colors: the one option whose color
     * differs from all the others, or else the single brightest one.
     */
    static Sort selectedSort(class_1799 filter) {
        List<Sort> options = new java.util.ArrayList<>();
        List<Integer> colors = new java.util.ArrayList<>();
        for (class_2561 line : filter.method_58695(class_9334.field_49632, class_9290.field_49340).comp_2400()) {
            String text = ServerText.normalize(Dialogs.visibleText(line));
            Sort option = text.contains("recent") ? Sort.RECENT
                    : text.contains("lowest") ? Sort.LOWEST
                    : text.contains("highest") ? Sort.HIGHEST
                    : Sort.UNKNOWN;
            if (option == Sort.UNKNOWN) {
                continue;
            }
            options.add(option);
            colors.add(color(line));
        }
        // With fewer than two options there is nothing to compare the colors against.
        if (options.size() < 2) {
            return Sort.UNKNOWN;
        }
        // An option whose color is unique while all the others share one color.
        for (int i = 0; i < options.size(); i++) {
            boolean unique = true;
            boolean othersAgree = true;
            // -2 marks "no other color yet". color() returns -1 or a 24-bit RGB value, so -2 never
            // clashes with a real color.
            int other = -2;
            for (int j = 0; j < options.size(); j++) {
                if (j == i) continue;
                if (colors.get(j).equals(colors.get(i))) unique = false;
                if (other == -2) {
                    other = colors.get(j);
                } else if (other != colors.get(j)) {
                    othersAgree = false;
                }
            }
            if (unique && othersAgree) {
                return options.get(i);
            }
        }
        // Otherwise the brightest color; a tie at the top is unreadable.
        int best = -1;
        Sort pick = Sort.UNKNOWN;
        for (int i = 0; i < options.size(); i++) {
            int rgb = colors.get(i);
            // Brightness is the sum of the three channels, 0..765. When two options share the top
            // value, pick falls back to UNKNOWN until a brighter one appears.
            int brightness = ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
            if (brightness > best) {
                best = brightness;
                pick = options.get(i);
            } else if (brightness == best) {
                pick = Sort.UNKNOWN;
            }
        }
        return pick;
    }

    /** Color of the first visible text in the line, skipping bullet marks. */
    private static int color(class_2561 line) {
        int[] value = {-1};
        line.method_27658((style, text) -> {
            // Returning empty keeps the visit going; once a color is recorded, the later parts are
            // ignored.
            if (value[0] >= 0 || text.isBlank() || text.trim().equals("•") || text.trim().equals("▪")) {
                return java.util.Optional.empty();
            }
            class_5251 color = style.method_10973();
            // An unstyled part counts as 0xaa00aa, so unstyled options compare equal to each
            // other.
            value[0] = color == null ? 0xaa00aa : color.method_27716();
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return value[0];
    }

    private Hit pageTick() {
        class_746 player = Gui.mc().field_1724;
        if (player == null || !auctionOpenNow()) {
            return CLOSED;
        }
        long now = System.currentTimeMillis();
        // Sync id in the high 32 bits, state id in the low 32; the mask keeps a negative state id
        // from sign-extending over the sync id. A new menu or any slot update changes the key, and
        // that counts as a page change.
        long key = ((long) player.field_7512.field_7763 << 32) | (player.field_7512.method_37421() & 0xFFFFFFFFL);
        if (key != pageKey) {
            // The page changed; if a refresh was waiting, this is its answer.
            if (refreshPending) {
                refreshPending = false;
                learnAnswer(now - refreshSentAt);
            }
            pageKey = key;
            pageChangedAt = now;
            pageChangedTick = player.field_6012;
            return null;
        }
        // Wait for the refresh answer, up to a timeout.
        if (refreshPending) {
            // While a refresh is pending nothing is clicked. After the timeout the refresh is
            // taken as lost, and the page is judged as it stands.
            if (now - refreshSentAt < answerTimeout(player)) {
                return null;
            }
            refreshPending = false;
        }
        // The page must be unchanged for settleMs and also for at least SETTLE_TICKS client ticks.
        // A slow frame alone cannot make it look settled.
        if (now - pageChangedAt < settleMs || player.field_6012 - pageChangedTick < SETTLE_TICKS) {
            return null;
        }

        // Something on the cursor would change what a click does.
        if (!player.field_7512.method_34255().method_7960()) {
            return null;
        }
        // Only the first page is sniped.
        String title = ServerText.normalize(Gui.mc().field_1755.method_25440());
        // Titles without a page marker pass; titles that do have one pass only on page 1.
        if (title.contains("(page") && !title.contains("(page 1)")) {
            return null;
        }

        // Expired skips are dropped on every tick, so the map only holds live entries.
        skip.values().removeIf(until -> until < now);
        List<class_1799> stacks = Gui.containerNow();
        for (int i = 0; i < LISTING_SLOTS && i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960() || !target.matches(stack)) {
                continue;
            }
            double total = ServerText.askingPrice(stack);
            if (total <= 0) {
                continue;
            }
            // The count is clamped to at least 1. E.g. a total of 1000 for 3 items gives a unit
            // price of 333.
            long unit = Math.round(total / Math.max(1, stack.method_7947()));
            if (unit > target.maxPrice) {
                continue;
            }
            // Wrong purchases count against the budget too, and a listing that would cross it is
            // left alone.
            if (budget > 0 && spent + wrongSpent + Math.round(total) > budget) {
                continue;
            }
            String fingerprint = fingerprint(stack, total);
            if (skip.containsKey(fingerprint)) {
                continue;
            }
            // Reset before the click goes out, so at receipt time it shows whether this buy passed
            // through a confirm step.
            confirmPressed = false;
            // The click is sent inside the same render-thread call that read the slot, so it hits
            // the stack that was just checked.
            Gui.mc().field_1761.method_2906(player.field_7512.field_7763, i, 0,
                    class_1713.field_7790, player);
            return new Hit(i, stack, Math.round(total), unit, target.timed() ? SnipeTarget.minutesLeft(stack) : -1,
                    fingerprint, stack.method_7964().getString());
        }

        // Refresh only happens when no listing was clicked this tick. The next time is pushed on
        // even without a refresh button, so a missing button is not looked for on every tick.
        if (now >= nextRefresh) {
            int slot = refreshSlot(stacks);
            if (slot >= 0) {
                Gui.mc().field_1761.method_2906(player.field_7512.field_7763, slot, 0,
                        class_1713.field_7790, player);
                refreshPending = true;
                refreshSentAt = now;
            }
            nextRefresh = now + refreshMs;
        }
        return null;
    }

    /**
     * Folds a refresh answer time into {@link #answerMs}; samples outside the accepted range are ignored.
     */
    private void learnAnswer(long sample) {
        if (sample <= 0 || sample > ANSWER_MAX_MS) {
            return;
        }
        // Exponential smoothing, three parts old to one part new, and the first sample is taken as
        // it is. E.g. answerMs 800 and a sample of 1200 give (2400 + 1200) / 4 = 900.
        answerMs = answerMs <= 0 ? sample : (answerMs * 3 + sample) / 4;
    }

    /**
     * How long to wait for a refresh answer before treating the click as lost: a margin over the learned
     * answer time or the player's latency, clamped.
     */
    private long answerTimeout(class_746 player) {
        // E.g. a learned 400 ms gives a base of 1200; a latency of 700 raises it to 1400; adding
        // the 300 slack gives 1700, kept within 700..3000.
        long base = answerMs > 0 ? answerMs * 3 : ANSWER_DEFAULT_MS;
        class_640 info = Gui.mc().method_1562() == null ? null
                : Gui.mc().method_1562().method_2871(player.method_5667());
        if (info != null) {
            base = Math.max(base, info.method_2959() * 2L);
        }
        return Math.clamp(base + ANSWER_SLACK_MS, ANSWER_MIN_MS, ANSWER_MAX_MS);
    }

    /**
     * Identity of a listing: item, count, name, price, damage, enchantments and lore, with time-left
     * lines left out (see {@link #TIME}).
     */
    private static String fingerprint(class_1799 stack, double total) {
        StringBuilder text = new StringBuilder();
        text.append(class_7923.field_41178.method_10221(stack.method_7909())).append('|')
                .append(stack.method_7947()).append('|')
                .append(ServerText.key(stack.method_7964().getString())).append('|')
                .append(Math.round(total)).append('|')
                .append(stack.method_7919()).append('|')
                .append(class_1890.method_57532(stack));
        for (String line : ServerText.lore(stack)) {
            String clean = ServerText.normalize(line);
            if (!TIME.matcher(clean).find()) {
                text.append('|').append(clean);
            }
        }
        return text.toString();
    }

    /**
     * Waits for the outcome of clicking {@code hit}, checking and pressing any confirm menu on the way.
     * Returns true when the AH has to be reopened.
     */
    private boolean handleBuy(Hit hit, long mark) {
        Object[] pressedDialog = {null};
        int[] pressedChest = {-1};
        // seen[0] is when the current chest menu was first seen and seen[1] its sync id.
        // Long.MIN_VALUE never equals an int sync id, so the first menu always starts the clock.
        long[] seen = {0, Long.MIN_VALUE};
        boolean[] verified = {false};
        Problem[] problem = {null};

        long end = System.currentTimeMillis() + BUY_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            Purchase done = purchase;
            // The receipt must be no older than this click and not already booked, so a stale
            // receipt is never credited to a new hit.
            if (done != null && done.at() >= mark && done.at() > handledAt) {
                return bought(hit, done);
            }
            // The chat timestamps count only if they arrive after this click. An earlier "not
            // enough money" or "no longer available" line does not end a new buy.
            if (poorAt >= mark) {
                say(ModuleChat.body().danger("Not enough money").text(" for ")
                        .name(hit.name()).text(" at $").value(ServerText.shortMoney(hit.total())).text(", stopping."));
                module.stopFromBot(this);
                throw new MacroWorker.Cancelled();
            }
            if (goneAt >= mark || ownAt >= mark) {
                skip.put(hit.fingerprint(), System.currentTimeMillis() + FAILED_SKIP_MS);
                return false;
            }

            Step step = worker.call(() -> confirmStep(hit, pressedDialog, pressedChest, seen, verified, problem));
            if (step == Step.WRONG) {
                // Strikes are never cleared. The first rejection adds no skip at all; from the
                // second one on, the listing is skipped for WRONG_SKIP_MS.
                if (strikes.merge(hit.fingerprint(), 1, Integer::sum) >= STRIKES_TO_SKIP) {
                    skip.put(hit.fingerprint(), System.currentTimeMillis() + WRONG_SKIP_MS);
                }
                say(ModuleChat.body().warn("Did not buy").text(" ").name(hit.name())
                        .text(": " + problem[0].reason() + "."));
                // Only non-fatal rejections in a row count toward stopping; a certain rejection
                // resets the count.
                if (problem[0].fatal()) {
                    unreadable = 0;
                } else if (++unreadable >= UNREADABLE_TO_STOP) {
                    say(ModuleChat.body().danger("The purchase menu could not be checked").text(" "
                            + unreadable + " times in a row, so AH Sniper stopped without buying. "
                            + "Send a screenshot of the menu to the Anubis team."));
                    module.stopFromBot(this);
                    throw new MacroWorker.Cancelled();
                }
                // Back on the AH means it does not need reopening.
                if (worker.waitFor(SniperBot::auctionOpenNow, REOPEN_WAIT_MS)) return false;
                return true;
            }
            if (step == Step.PRESSED) {
                // After a press the deadline runs at least BUY_TIMEOUT_MS from the press, so a
                // later step or the receipt still has its full time.
                end = Math.max(end, System.currentTimeMillis() + BUY_TIMEOUT_MS);
            }
            worker.sleep(POLL_MS);
        }

        skip.put(hit.fingerprint(), System.currentTimeMillis() + FAILED_SKIP_MS);
        // After the timeout the AH needs reopening only if it is no longer on screen.
        return !worker.call(SniperBot::auctionOpenNow);
    }

    /**
     * One look at whatever is on screen while a buy is in flight: a purchase dialog or a chest confirm
     * menu is checked against the listing and then confirmed or closed. A dialog or menu already pressed
     * is left alone so it is never confirmed twice.
     */
    private Step confirmStep(Hit hit, Object[] pressedDialog, int[] pressedChest, long[] seen,
            boolean[] verified, Problem[] problem) {
        class_746 player = Gui.mc().field_1724;
        if (player == null) {
            return Step.WAIT;
        }

        Dialogs.View view = Dialogs.current(Gui.mc());
        if (view != null) {
            // Compared by identity: the dialog already pressed is left alone, while a different
            // dialog instance is examined again.
            if (view.dialog() == pressedDialog[0]) {
                return Step.WAIT;
            }
            // Only a dialog titled as a purchase confirmation is considered.
            if (!view.titled("buy") && !view.titled("sure") && !view.titled("purchase")
                    && !view.titled("confirm")) {
                return Step.WAIT;
            }
            Dialogs.Button yes = view.labelled("yes", "confirm", "buy");
            if (yes == null) {
                return Step.WAIT;
            }
            Problem wrong = dialogProblem(view, hit, verified[0]);
            if (wrong != null) {
                LOGGER.info("[Anubis] AH Sniper cancelled a purchase dialog ({}): {} body={} items={}",
                        wrong.reason(), view.describe(), view.body(), describe(view.items()));
                Dialogs.close(Gui.mc());
                problem[0] = wrong;
                return Step.WRONG;
            }
            if (!Dialogs.press(Gui.mc(), view, yes, Map.of())) {
                return Step.WAIT;
            }
            pressedDialog[0] = view.dialog();
            verified[0] = true;
            confirmPressed = true;
            return Step.PRESSED;
        }

        if (Gui.containerOpenNow() && !auctionOpenNow()) {
            int sync = player.field_7512.field_7763;
            // Pressed menus are remembered by sync id. A new menu opened after the press, with a
            // new sync id, can still be checked and confirmed.
            if (sync == pressedChest[0]) {
                return Step.WAIT;
            }
            List<class_1799> stacks = Gui.containerNow();
            int confirm = confirmSlot(stacks, hit);
            if (confirm < 0) {
                return Step.WAIT;
            }
            long now = System.currentTimeMillis();
            if (seen[1] != sync) {
                seen[0] = now;
                seen[1] = sync;
            }
            Problem wrong = chestProblem(stacks, confirm, hit, verified[0]);
            if (wrong != null) {
                // A menu not fully read yet gets a short grace period.
                if (wrong.fatal() || now - seen[0] >= SCREEN_GRACE_MS) {
                    LOGGER.info("[Anubis] AH Sniper cancelled a purchase menu ({}): '{}' {}", wrong.reason(),
                            ServerText.normalize(Gui.mc().field_1755.method_25440()), describe(stacks));
                    player.method_7346();
                    problem[0] = wrong;
                    return Step.WRONG;
                }
                return Step.WAIT;
            }
            Gui.mc().field_1761.method_2906(sync, confirm, 0, class_1713.field_7790, player);
            pressedChest[0] = sync;
            verified[0] = true;
            confirmPressed = true;
            return Step.PRESSED;
        }

        return Step.WAIT;
    }

    /** The confirm button of a chest menu: a lime item, preferably named like a confirm. */
    private static int confirmSlot(List<class_1799> stacks, Hit hit) {
        int fallback = -1;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            // Items of the listing's own kind are skipped, so the item being bought is never taken
            // for the confirm button even when it is lime.
            if (stack.method_7960() || stack.method_31574(hit.stack().method_7909())
                    || !class_7923.field_41178.method_10221(stack.method_7909()).method_12832().contains("lime")) {
                continue;
            }
            String name = Gui.nameOf(stack);
            if (name.contains("confirm") || name.contains("buy") || name.contains("purchase") || name.contains("yes")) {
                return i;
            }
            if (fallback < 0) {
                fallback = i;
            }
        }
        return fallback;
    }

    /**
     * Checks a chest purchase menu: it must show no other priced listing, and the highest price on it is
     * checked by {@link #verdict}.
     */
    private Problem chestProblem(List<class_1799> stacks, int confirm, Hit hit, boolean verified) {
        boolean shown = false;
        double price = -1;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960()) {
                continue;
            }
            double asked = ServerText.askingPrice(textOf(stack));
            // The highest price is taken over every slot, the confirm button included (it is
            // skipped only after this), because the price may be shown on the button.
            if (asked > price) {
                price = asked;
            }
            if (i == confirm) {
                continue;
            }
            if (sameListing(stack, hit)) {
                shown = true;
            } else if (!decoration(stack) && asked > 0) {
                return new Problem("the menu was for " + stack.method_7964().getString(), true);
            }
        }
        return verdict(shown, price, hit, verified);
    }

    /**
     * Checks a purchase dialog: prices are read from all of its text and items, any item other than the
     * listing or decoration rejects it, and without items the listing's name must appear in its text.
     */
    private Problem dialogProblem(Dialogs.View view, Hit hit, boolean verified) {
        List<String> text = new java.util.ArrayList<>();
        text.add(view.title());
        text.addAll(view.body());
        for (Dialogs.Button button : view.buttons()) {
            text.add(button.label());
        }
        double price = ServerText.askingPrice(text);

        boolean shown = false;
        for (class_1799 item : view.items()) {
            if (item.method_7960()) {
                continue;
            }
            double asked = ServerText.askingPrice(textOf(item));
            if (asked > price) {
                price = asked;
            }
            if (sameListing(item, hit)) {
                shown = true;
            } else if (!decoration(item)) {
                return new Problem("the menu was for " + item.method_7964().getString(), true);
            }
        }
        // The name check through the text is used only when the dialog shows no items at all. An
        // empty name key never counts as shown.
        if (!shown && view.items().isEmpty()) {
            String want = ServerText.key(hit.name());
            String body = ServerText.key(String.join(" ", text));
            shown = !want.isEmpty() && body.contains(want);
        }
        return verdict(shown, price, hit, verified);
    }

    private Problem verdict(boolean shown, double price, Hit hit, boolean verified) {
        if (price > limit(hit)) {
            return new Problem("the menu asked $" + ServerText.shortMoney(price), true);
        }
        // Once a confirm was pressed for this buy, only the price is checked.
        if (verified) {
            return null;
        }
        if (!shown) {
            return new Problem("the menu did not show this listing", false);
        }
        if (price <= 0) {
            return new Problem("the menu did not show the price", false);
        }
        return null;
    }

    /** The most a menu may ask: the target price per item, and not much over the listing's own price. */
    private double limit(Hit hit) {
        double max = (double) target.maxPrice * Math.max(1, hit.stack().method_7947());
        // E.g. maxPrice 1000 on a stack of 4 allows 4000, but a listing total of 3500 caps it at
        // 3500 * 1.02 + 1 = 3571. The +1 absorbs rounding on small prices.
        return Math.min(max, hit.total() * CONFIRM_PRICE_SLACK + 1);
    }

    /**
     * Item, count, damage, enchantments and target kind must all match exactly. Only the name is
     * matched loosely.
     */
    private boolean sameListing(class_1799 shown, Hit hit) {
        class_1799 want = hit.stack();
        if (!shown.method_31574(want.method_7909()) || shown.method_7947() != want.method_7947()
                || shown.method_7919() != want.method_7919()) {
            return false;
        }
        // The shown name may carry more than the listing's name.
        String wantName = ServerText.key(want.method_7964().getString());
        if (!ServerText.key(shown.method_7964().getString()).contains(wantName)) {
            return false;
        }
        if (!class_1890.method_57532(shown).equals(class_1890.method_57532(want))) {
            return false;
        }
        if (!target.sameKind(shown)) {
            return false;
        }
        if (hit.minutes() < 0) {
            return true; // untimed target: no timer to compare
        }
        int minutes = SnipeTarget.minutesLeft(shown);
        // A timer read on the menu may differ from the page's timer by up to TIMER_SLACK_MINUTES,
        // since time passes between the two reads. An unreadable timer (-1) fails.
        return minutes >= 0 && Math.abs(minutes - hit.minutes()) <= TIMER_SLACK_MINUTES;
    }

    /** Menu filler: glass, heads, colored buttons and items named like the menu's own buttons. */
    private static boolean decoration(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        if (path.contains("glass_pane") || path.endsWith("stained_glass") || path.equals("glass")
                || path.equals("barrier") || path.equals("structure_void") || path.equals("light")) {
            return true;
        }
        if (path.endsWith("_head") || path.endsWith("_skull")) {
            return true;
        }
        if (path.startsWith("lime_") || path.startsWith("green_") || path.startsWith("red_")) {
            if (path.endsWith("_dye") || path.endsWith("_wool") || path.endsWith("_concrete")
                    || path.endsWith("_terracotta") || path.endsWith("_carpet")) {
                return true;
            }
        }
        String name = Gui.nameOf(stack);
        return name.contains("confirm") || name.contains("cancel") || name.contains("go back") || name.contains("close");
    }

    private static List<String> textOf(class_1799 stack) {
        List<String> out = new java.util.ArrayList<>();
        out.add(stack.method_7964().getString());
        out.addAll(ServerText.lore(stack));
        return out;
    }

    private static String describe(List<class_1799> stacks) {
        StringBuilder text = new StringBuilder();
        // Output stops being extended after about 2000 characters; the last item added may run
        // past that.
        for (int i = 0; i < stacks.size() && text.length() < 2000; i++) {
            class_1799 stack = stacks.get(i);
            if (!stack.method_7960()) {
                text.append(" [").append(i).append(' ')
                        .append(class_7923.field_41178.method_10221(stack.method_7909()).method_12832())
                        .append(" x").append(stack.method_7947())
                        .append(" '").append(stack.method_7964().getString()).append('\'');
                for (String line : ServerText.lore(stack)) {
                    text.append(" / ").append(line);
                }
                text.append(']');
            }
        }
        return text.toString();
    }

    /**
     * Books a purchase receipt for the listing that was clicked. Stops on a wrong purchase, on reaching
     * the budget or the buy limit; otherwise returns true when the AH has to be reopened.
     */
    private boolean bought(Hit hit, Purchase done) {
        handledAt = done.at();
        // A receipt without a count (0) is for the clicked stack, as in limit().
        int count = done.count() > 0 ? done.count() : Math.max(1, hit.stack().method_7947());
        // A receipt without a price (-1) is booked at the price of the clicked listing.
        long total = done.total() > 0 ? done.total() : hit.total();
        // A receipt with no item name is taken as the right item.
        boolean rightItem = done.name().isEmpty() || namesMatch(done.name(), hit.stack());
        boolean rightPrice = total <= target.maxPrice * count;
        // A short skip, so a copy of the bought listing still on the page is not clicked again
        // before the page updates.
        skip.put(hit.fingerprint(), System.currentTimeMillis() + BOUGHT_SKIP_MS);
        if (rightItem && rightPrice) {
            bought++;
            spent += total;
            unreadable = 0;
            unsold++;
            say(ModuleChat.body().good("Sniped").text(" ").name(hit.name())
                    .text(" for $").value(ServerText.shortMoney(total))
                    .text(" (").value(bought).text(bought == 1 ? " buy" : " buys")
                    .text(", $").value(ServerText.shortMoney(spent)).text(" spent)."));

            // No confirm menu was pressed, so the click itself bought the listing.
            if (!confirmPressed) {
                if (requireConfirm) {
                    say(ModuleChat.body().danger("Your AH buy confirm menu is off")
                            .text(", so that click bought the listing right away. AH Sniper stopped because "
                                    + "Only Buy With Confirm is on. Turn the buy confirm menu on in /settings."));
                    module.stopFromBot(this);
                    throw new MacroWorker.Cancelled();
                }
                if (!instantWarned) {
                    instantWarned = true;
                    say(ModuleChat.body().warn("Your AH buy confirm menu is off")
                            .text(", so a click buys right away. AH Sniper only clicks once the page has been "
                                    + "still for " + settleMs + "ms. Turn the confirm menu on in /settings to have "
                                    + "every purchase checked before you pay."));
                }
            }

            // Wrong purchases count toward the budget here too. Reaching it sells any stock first
            // and then stops.
            if (budget > 0 && spent + wrongSpent >= budget) {
                if (stock != null) {
                    worker.sleep(300L);
                    sellStock();
                }
                say(ModuleChat.body().text("Spent $").value(ServerText.shortMoney(spent + wrongSpent))
                        .text(" of your $").value(ServerText.shortMoney(budget)).text(" limit, stopping."));
                module.stopFromBot(this);
                throw new MacroWorker.Cancelled();
            }
            if (maxBuys > 0 && bought >= maxBuys) {
                if (stock != null) {
                    worker.sleep(300L);
                    sellStock();
                }
                say(ModuleChat.body().text("Reached ").value(maxBuys)
                        .text(maxBuys == 1 ? " buy" : " buys").text(", stopping."));
                module.stopFromBot(this);
                throw new MacroWorker.Cancelled();
            }
            // Without re-selling, the AH is reopened only if the purchase took it off screen.
            // Selling always ends with a reopen.
            if (stock == null) {
                return !worker.call(SniperBot::auctionOpenNow);
            }
            worker.sleep(300L);
            sellStock();
            return true;
        }

        wrong++;
        wrongSpent += total;
        LOGGER.warn("[Anubis] AH Sniper bought {}x '{}' for {} while sniping '{}' under {}",
                count, done.name(), total, hit.name(), target.maxPrice);
        say(ModuleChat.body().danger("Bought the wrong listing")
                .text(": " + count + "x ").name(done.name().isEmpty() ? hit.name() : done.name())
                .text(" for $").value(ServerText.shortMoney(total)).text(". AH Sniper stopped to keep your money safe."));
        module.stopFromBot(this);
        throw new MacroWorker.Cancelled();
    }

    /**
     * Whether a receipt's item name fits the bought stack, by its shown name, plain item name or id.
     */
    private static boolean namesMatch(String said, class_1799 stack) {
        String text = ServerText.key(said);
        if (text.isEmpty()) {
            return true;
        }
        String shown = ServerText.key(stack.method_7964().getString());
        String plain = ServerText.key(new class_1799(stack.method_7909()).method_7964().getString());
        String id = ServerText.key(class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
        // The shown name may match either way round. The plain name and the id must appear inside
        // the receipt's text.
        return (!shown.isEmpty() && (text.contains(shown) || shown.contains(text)))
                || (!plain.isEmpty() && text.contains(plain))
                || (!id.isEmpty() && text.contains(id));
    }

    private void sellStock() {
        // Lists no more than both the count still unsold and the count held, at most 9 per call.
        // unsold drops by however many listSome reports as listed.
        int count = Math.min(unsold, ah.countInventory(stock.product));
        if (count <= 0) {
            return;
        }
        unsold -= ah.listSome(stock, Math.min(count, 9), new int[]{0});
    }

    // ── Chat ───────────────────────────────────────────────────────────────────

    void onChat(String raw) {
        String line = ServerText.normalize(raw);
        if (line.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Matcher wait = RATE_LIMIT.matcher(line);
        if (wait.find()) {
            try {
                // E.g. "wait another 0.24 seconds" holds 240 + 100 = 340 ms. Waits over 30 s are
                // capped at 30000 + 100 ms.
                holdUntil = now + (long) Math.ceil(
                        Math.min(MAX_WAIT_SECONDS, Double.parseDouble(wait.group(1))) * 1000.0) + 100L;
            } catch (NumberFormatException ignored) {
                // An unparsable wait leaves the hold as it was.
            }
        }
        if (line.startsWith("you bought")) {
            purchase = parsePurchase(line, now);
        }
        if (line.contains("already bought") || line.contains("no longer available")
                || line.contains("not available")) {
            goneAt = now;
        }
        if (line.contains("enough money")) {
            poorAt = now;
        }
        if (line.contains("your own")) {
            ownAt = now;
        }
        if (ah != null) {
            ah.onChat(line, stocks);
        }
    }

    /**
     * Parses a purchase receipt: "you bought", an optional quantity, the item name and a trailing
     * " for " price. A missing price is read as -1.
     */
    private static Purchase parsePurchase(String line, long now) {
        String rest = line.substring("you bought".length()).trim();
        int count = 0;
        Matcher amount = BOUGHT_COUNT.matcher(rest);
        if (amount.find()) {
            // A count of 0 is read as 1. At most four digits are captured, so parseInt cannot
            // overflow.
            count = Math.max(1, Integer.parseInt(amount.group(1)));
            rest = rest.substring(amount.end());
        }
        // The last " for " splits name from price, so an item name that contains " for " stays
        // whole. forAt + 5 skips " for ".
        int forAt = rest.lastIndexOf(" for ");
        String name = (forAt >= 0 ? rest.substring(0, forAt) : rest).trim();
        long total = -1;
        if (forAt >= 0) {
            List<Double> money = ServerText.moneyAll(rest.substring(forAt + 5));
            if (!money.isEmpty()) {
                total = Math.round(money.get(0));
            }
        }
        return new Purchase(now, count, name, total);
    }

    String summary() {
        return "Sniped " + bought + (bought == 1 ? " item" : " items")
                + " for $" + ServerText.shortMoney(spent)
                + (wrong > 0 ? ", plus " + wrong + " wrong " + (wrong == 1 ? "listing" : "listings")
                + " for $" + ServerText.shortMoney(wrongSpent) : "")
                + (stock != null ? ". " + AuctionHouse.summary(stocks) : ".");
    }

    private static String formatMinutes(int minutes) {
        // E.g. 90 gives "1h 30m", 120 gives "2h" and 30 gives "0h 30m".
        return minutes % 60 == 0 ? minutes / 60 + "h" : minutes / 60 + "h " + minutes % 60 + "m";
    }
}
