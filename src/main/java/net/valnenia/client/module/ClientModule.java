package net.valnenia.client.module;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.valnenia.client.event.EventHandler;
import net.valnenia.client.event.EventPriority;
import net.valnenia.client.event.EventType;
import net.valnenia.client.event.Stage;
import net.valnenia.client.event.impl.ModuleToggleEvent;
import net.valnenia.client.module.setting.BooleanSetting;
import net.valnenia.client.module.setting.Setting;

/**
 * Base of every module: id, name, settings and the on/off life cycle. Listeners added with {@code on(...)}
 * and public {@link EventHandler} methods are subscribed only while the module is on.
 * The constructor loads no config: the config store reads and writes settings() from outside.
 */
@Environment(EnvType.CLIENT)
public abstract class ClientModule {
    /**
     * Hook for the config store: called with the module after one of its settings changed
     * (GUI edit or load) and after it was switched on or off. Null = nobody listens.
     */
    public static volatile Consumer<ClientModule> changeListener;

    private final String id;
    private final String name;
    private final String description;
    private final ModuleCategory category;
    private final List<Setting> settings = new ArrayList<>();
    private final Set<EventType<?>> subscribed = new LinkedHashSet<>();
    private final BooleanSetting showInHud;
    private final BooleanSetting toggleMessage;
    private BooleanSetting notifications;
    private boolean enabled;
    private boolean enabling;
    private boolean disableRequested;

    protected ClientModule(String id, String name, String description, ModuleCategory category) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        showInHud = category == ModuleCategory.CLIENT ? null
                : addSetting("show-in-hud", new BooleanSetting("Show in HUD", true));
        toggleMessage = addSetting("toggle-message", new BooleanSetting("Toggle Message", true));
    }

    public String id() { return id; }

    public String name() { return name; }

    public String description() { return description; }

    public ModuleCategory category() { return category; }

    /** All settings, private ones included, in registration order. */
    public List<Setting> settings() { return Collections.unmodifiableList(settings); }

    /** Registers the setting under {@code id} (its config key), captures its default and returns it. */
    protected <S extends Setting> S addSetting(String id, S setting) {
        setting.id(id);
        setting.onChange(() -> settingChanged(setting));
        settings.add(setting);
        return setting;
    }

    private void settingChanged(Setting setting) {
        if (setting == showInHud) ModuleRevision.bump();
        Consumer<ClientModule> listener = changeListener;
        if (listener != null) listener.accept(this);
    }

    public boolean isEnabled() { return enabled; }

    /** Runs onEnable/onDisable, (un)subscribes the module's listeners and posts ModuleToggleEvent. */
    public void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        if (on) {
            disableRequested = false;
            subscribeHandlers();
            enabling = true;
            try {
                onEnable();
            } finally {
                enabling = false;
            }
        } else {
            for (EventType<?> type : subscribed) type.remove(this);
            subscribed.clear();
            onDisable();
        }
        ModuleToggleEvent.TYPE.post(new ModuleToggleEvent(this, on));
        Consumer<ClientModule> listener = changeListener;
        if (listener != null) listener.accept(this);
        if (on && disableRequested) setEnabled(false);
    }

    /** Switches the module off; from inside onEnable, right after onEnable returns. */
    protected void requestDisable() {
        if (enabling) disableRequested = true;
        else setEnabled(false);
    }

    protected void onEnable() {}

    protected void onDisable() {}

    protected <E> void on(EventType<E> type, Consumer<E> handler) {
        on(type, Stage.PRE, EventPriority.NORMAL, handler);
    }

    protected <E> void on(EventType<E> type, Stage stage, Consumer<E> handler) {
        on(type, stage, EventPriority.NORMAL, handler);
    }

    /** Listens until the module is switched off. */
    protected <E> void on(EventType<E> type, Stage stage, EventPriority priority, Consumer<E> handler) {
        subscribed.add(type);
        type.listen(this, stage, priority, handler);
    }

    private void subscribeHandlers() {
        for (Method method : getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || Modifier.isStatic(method.getModifiers())) continue;
            EventType<Object> type = typeOf(method.getParameterTypes()[0]);
            on(type, Stage.PRE, annotation.priority(), event -> invoke(method, event));
        }
    }

    @SuppressWarnings("unchecked")
    private static EventType<Object> typeOf(Class<?> eventClass) {
        try {
            return (EventType<Object>) eventClass.getField("TYPE").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No TYPE on event class " + eventClass.getName(), e);
        }
    }

    private void invoke(Method method, Object event) {
        try {
            method.invoke(this, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** False for modules whose settings are left out of configs and share codes. */
    public boolean inConfigs() { return true; }

    /** False for modules whose on/off state is not saved. */
    public boolean persistEnabled() { return true; }

    /** The version of this module's settings layout; 0 = unversioned. */
    public int settingsVersion() { return 0; }

    /** Called after values saved under an older settingsVersion() were applied. */
    public void migrateSettings(int savedVersion) {}

    /** Gives the user a "Notifications" switch for this module's chat and action-bar notices. */
    protected void usesNotifications() {
        if (notifications == null) notifications = addSetting("notifications", new BooleanSetting("Notifications", true));
    }

    public boolean notificationsOn() { return notifications == null || notifications.get(); }

    /** Null for CLIENT modules, which have no HUD row. */
    public BooleanSetting showInHud() { return showInHud; }

    public boolean toggleMessageOn() { return toggleMessage.get(); }
}
