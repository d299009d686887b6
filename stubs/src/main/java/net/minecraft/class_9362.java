// Stand-in for the game's MaceItem: whether a hit now gets the smash bonus.
package net.minecraft;

public class class_9362 extends class_1792 {
    public class_9362(String name) {
        super(name);
    }

    /** shouldDealAdditionalDamage: falling more than 1.5 blocks and not gliding */
    public static boolean method_58659(class_1309 attacker) {
        return attacker.field_6017 > 1.5 && !attacker.method_6128();
    }
}
