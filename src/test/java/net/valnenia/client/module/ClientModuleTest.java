/*
 * Drives a Probe module through enable and disable cycles and checks, through the shared static
 * LOG, which listeners fire and in what order. Probe registers lambda listeners with on(...)
 * inside onEnable and also has two annotated tick handlers. The tests post tick and key events
 * straight to each event type. Because LOG is shared, each test clears it before the entries it
 * asserts on.
 */
package net.valnenia.client.module;

import java.util.ArrayList;
import java.util.List;

import net.valnenia.client.event.EventHandler;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.KeyInputEvent;
import net.valnenia.client.event.impl.ModuleToggleEvent;
import net.valnenia.client.event.impl.TickEvent;
import net.valnenia.client.module.setting.BooleanSetting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ClientModuleTest {
    static final List<String> LOG = new ArrayList<>();

    public static class Probe extends ClientModule {
        boolean failOnEnable;

        Probe() { super("probe", "Probe", "Test module", ModuleCategory.MISC); }

        @Override protected void onEnable() {
            LOG.add("enable");
            on(TickEvent.TYPE, Stage.POST, e -> LOG.add("post-tick"));
            on(KeyInputEvent.TYPE, Stage.PRE, EventPriority.LOWEST, e -> LOG.add("key-lowest " + e.key));
            on(KeyInputEvent.TYPE, Stage.PRE, EventPriority.HIGH, e -> LOG.add("key-high " + e.key));
            on(KeyInputEvent.TYPE, e -> LOG.add("key-normal " + e.key));
            // Asks to be switched off from inside onEnable. requestDisableInsideOnEnable expects
            // this to leave the module disabled, with none of the listeners just registered firing
            // afterwards.
            if (failOnEnable) requestDisable();
        }

        @Override protected void onDisable() { LOG.add("disable"); }

        @EventHandler
        public void onTick(TickEvent event) { LOG.add("tick"); }

        @EventHandler(priority = EventPriority.HIGH)
        public void onTickFirst(TickEvent event) { LOG.add("tick-high"); }
    }

    /**
     * In the expected logs, each tick() yields one tick-high, one tick and one post-tick. So the
     * annotated handlers answer only one of the two posted stages.
     */
    private static void tick() {
        TickEvent.TYPE.post(new TickEvent(), Stage.PRE);
        TickEvent.TYPE.post(new TickEvent(), Stage.POST);
    }

    @Test
    void lifeCycleAndListeners() {
        Probe probe = new Probe();
        LOG.clear();
        // LOG also serves as the listener's owner key, which remove(LOG) at the end of the test
        // uses to detach it.
        ModuleToggleEvent.TYPE.listen(LOG, e -> LOG.add("toggle " + e.module.id() + " " + e.enabled));
        tick();
        KeyInputEvent.TYPE.post(new KeyInputEvent(65, 1));
        assertEquals(List.of(), LOG, "nothing runs while off");

        probe.setEnabled(true);
        // A second enable while already on must do nothing: the expected log holds a single enable
        // and a single toggle.
        probe.setEnabled(true);
        tick();
        KeyInputEvent.TYPE.post(new KeyInputEvent(65, 1));
        // HIGH runs before the default priority and LOWEST runs last, both for the annotated
        // handlers and for the lambdas.
        assertEquals(List.of("enable", "toggle probe true", "tick-high", "tick", "post-tick",
                "key-high 65", "key-normal 65", "key-lowest 65"), LOG);

        LOG.clear();
        probe.setEnabled(false);
        tick();
        KeyInputEvent.TYPE.post(new KeyInputEvent(65, 1));
        // Once the module is off, no listener runs; only onDisable and the toggle event are
        // logged.
        assertEquals(List.of("disable", "toggle probe false"), LOG);

        // On again: each listener once, not twice.
        LOG.clear();
        probe.setEnabled(true);
        tick();
        assertEquals(List.of("enable", "toggle probe true", "tick-high", "tick", "post-tick"), LOG);
        probe.setEnabled(false);
        // Detaching the toggle listener stops it from writing into the shared LOG during other
        // tests.
        ModuleToggleEvent.TYPE.remove(LOG);
    }

    @Test
    void requestDisableInsideOnEnable() {
        Probe probe = new Probe();
        probe.failOnEnable = true;
        LOG.clear();
        probe.setEnabled(true);
        assertFalse(probe.isEnabled());
        tick();
        KeyInputEvent.TYPE.post(new KeyInputEvent(65, 1));
        // No toggle entries appear here because no ModuleToggleEvent listener is attached during
        // this test.
        assertEquals(List.of("enable", "disable"), LOG);
    }

    @Test
    void notificationSwitchAndHudRevision() {
        ClientModule plain = new Probe();
        assertTrue(plain.notificationsOn());
        // The anonymous subclass's instance initializer calls usesNotifications(), which adds the
        // notifications setting looked up below.
        ClientModule noisy = new Probe() {{ usesNotifications(); }};
        BooleanSetting notifications = (BooleanSetting) noisy.settings().stream()
                .filter(s -> s.id().equals("notifications")).findFirst().orElseThrow();
        notifications.set(false);
        assertFalse(noisy.notificationsOn());

        // Hiding a module from the HUD must move the global revision away from whatever value it
        // held.
        long revision = ModuleRevision.current();
        plain.showInHud().set(false);
        assertNotEquals(revision, ModuleRevision.current());
    }
}
