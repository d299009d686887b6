// Stand-in for the game's ClientPlayerInteractionManager: attacks, spear stabs and item use, logged one line each.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_636 {
    private final class_310 client;
    /** What the player did, in order ("attack ...", "stab ...", "use ..."). */
    public final List<String> log = new ArrayList<>();
    public boolean spectator;

    public class_636(class_310 client) {
        this.client = client;
    }

    /** attackEntity */
    public void method_2918(class_1657 player, class_1297 target) {
        log.add("attack " + target.getClass().getSimpleName() + " with " + player.method_6047().method_7909()
                + " slot " + player.method_31548().method_67532());
        player.method_7324(target);
        player.method_7350();
    }

    /** Spear stab: hits the nearest entity the weapon reaches along the look, if any. */
    public void method_75407(class_12125 weapon) {
        class_746 player = client.field_1724;
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(player.method_5828(1.0f).method_1021(weapon.reach));
        class_1297 hit = null;
        double best = Double.MAX_VALUE;
        for (class_1297 entity : player.method_73183().method_8335(player, player.method_5829().method_18804(end.method_1020(eye)).method_1014(1.0))) {
            var at = entity.method_5829().method_992(eye, end);
            if (at.isPresent() && class_12125.method_75244(player, entity) && eye.method_1022(at.get()) < best) {
                best = eye.method_1022(at.get());
                hit = entity;
            }
        }
        log.add("stab with " + player.method_6047().method_7909() + " slot " + player.method_31548().method_67532()
                + (hit == null ? " hit nothing" : " hit " + hit.getClass().getSimpleName()));
        if (hit != null) player.method_7324(hit);
        player.method_7350();
    }

    /** interactItem: food starts eating (when the player can eat it), a block item places */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        class_1799 stack = player.stackIn(hand);
        class_4174 food = stack.method_58694(class_9334.field_50075);
        if (food != null && player.method_7332(food.comp_2493())) {
            log.add("use " + stack.method_7909() + " " + hand);
            player.method_6019(hand);
            return class_1269.field_5812;
        }
        if (stack.method_7909() instanceof class_1747) {
            log.add("place " + stack.method_7909());
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /** clickSlot: sent to the server as it stands; the server's answer updates the menu */
    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        class_746 self = client.field_1724;
        class_1703 handler = self.field_7512.field_7763 == syncId ? self.field_7512 : self.field_7498;
        client.method_1562().method_48296().method_10743(new class_2813(syncId, handler.method_37421(), slot, button, action));
    }

    /** stopUsingItem */
    public void method_2897(class_1657 player) {
        player.method_6075();
    }

    /** isFlyingLocked: a spectator */
    public boolean method_2928() {
        return spectator;
    }
}
