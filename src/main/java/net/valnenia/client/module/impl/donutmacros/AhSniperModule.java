/*
 * While on, the module builds one SniperBot from its settings, runs it on a fresh MacroWorker, and
 * feeds it server chat taken from the packet event. Every setting is read once in onEnable, so
 * edits take effect only at the next enable. The volatile bot field is the shared state: the
 * packet handler and stopFromBot both check it against the current bot, and onDisable clears it
 * before stopping the worker.
 */
package net.valnenia.client.module.impl.donutmacros;

import java.util.List;

import net.valnenia.client.chat.ModuleChat;
import net.valnenia.client.event.impl.PacketReceiveNettyEvent;
import net.valnenia.client.module.ClientModule;
import net.valnenia.client.module.ModuleCategory;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.NumberSetting;
import net.valnenia.client.module.setting.StringSetting;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_7439;

/**
 * AH Sniper: runs a {@link SniperBot} on its own worker while on. Money settings take amounts such as
 * "1500", "1.5k" or "$2m"; 0 means no budget, no buy limit and no re-listing.
 */
@Environment(EnvType.CLIENT)
public final class AhSniperModule extends ClientModule {
    private final StringSetting search;
    private final StringSetting item;
    private final StringSetting maxPrice;
    private final NumberSetting minMinutes;
    private final NumberSetting refreshMs;
    private final NumberSetting settleMs;
    private final StringSetting budget;
    private final BooleanSetting onlyWithConfirm;
    private final NumberSetting maxBuys;
    private final StringSetting sellPrice;

    private volatile SniperBot bot;
    private MacroWorker worker;

    public AhSniperModule() {
        super("ah-sniper", "AH Sniper", "Buys AH listings of an item under a price, and can list them again.",
                ModuleCategory.MISC);
        search = addSetting("search", new StringSetting("Search", ""));
        item = addSetting("item", new StringSetting("Item", ""));
        maxPrice = addSetting("max-price", new StringSetting("Max Price Per Item", "0"));
        minMinutes = addSetting("min-minutes", new NumberSetting("Min Minutes Left", 0f, 0f, 2880f).step(1f));
        refreshMs = addSetting("refresh-ms", new NumberSetting("Refresh (ms)", 1000f, 100f, 10000f).step(50f));
        settleMs = addSetting("settle-ms", new NumberSetting("Settle (ms)", 250f, 50f, 2000f).step(10f));
        budget = addSetting("budget", new StringSetting("Budget", "0"));
        onlyWithConfirm = addSetting("only-confirm", new BooleanSetting("Only Buy With Confirm", true));
        maxBuys = addSetting("max-buys", new NumberSetting("Max Buys", 0f, 0f, 1000f).step(1f));
        sellPrice = addSetting("sell-price", new StringSetting("Sell Price Per Item", "0"));
    }

    /**
     * Takes only the first amount found in the normalized text, rounded to whole units; text with
     * no amount gives 0, which the class treats as "no limit".
     */
    private static long money(StringSetting setting) {
        List<Double> amounts = ServerText.moneyAll(ServerText.normalize(setting.get()));
        return amounts.isEmpty() ? 0L : Math.round(amounts.get(0));
    }

    @Override
    protected void onEnable() {
        // Both objects are built before either field is set, so worker and bot always come from
        // the same run.
        MacroWorker started = new MacroWorker("AH Sniper");
        SnipeTarget target = new SnipeTarget(search.get(), item.get(), money(maxPrice), minMinutes.getInt());
        SniperBot created = new SniperBot(this, started, target, refreshMs.getInt(), settleMs.getInt(),
                money(budget), onlyWithConfirm.get(), maxBuys.getInt(), money(sellPrice),
                class_310.method_1551().method_1548().method_1676());
        worker = started;
        bot = created;
        // Subscribed before the worker starts so chat that arrives once the bot runs reaches it;
        // the base class removes this listener on disable.
        on(PacketReceiveNettyEvent.TYPE, this::onPacket);
        // The second callback posts the bot's summary() as a module chat message.
        started.start(created::run, () -> ModuleChat.send(this, ModuleChat.body().text(created.summary())));
    }

    @Override
    protected void onDisable() {
        // Cleared first, so chat still arriving on the network thread finds no bot, and a late
        // stopFromBot from this bot matches nothing.
        bot = null;
        worker.stop();
    }

    /** Chat lines from the server, not player chat and not the action bar, go to the bot. */
    private void onPacket(PacketReceiveNettyEvent event) {
        SniperBot current = bot;
        if (current != null && event.packet instanceof class_7439 message && !message.comp_906()) {
            current.onChat(message.comp_763().getString());
        }
    }

    /** Switches the module off for its bot, from the worker thread, without waiting for the worker. */
    void stopFromBot(SniperBot from) {
        // Runs on the client thread; the identity check drops a request from a bot of an earlier
        // run if the module was switched off and on again before it ran.
        class_310.method_1551().execute(() -> {
            if (bot == from) {
                setEnabled(false);
            }
        });
    }
}
