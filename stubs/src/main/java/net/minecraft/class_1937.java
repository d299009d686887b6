// Stand-in for the game's World: entities and solid boxes (the blocks that matter here).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    public final List<class_238> solids = new ArrayList<>();

    /** isSpaceEmpty: no solid box meets the box */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (class_238 solid : solids) {
            if (solid.method_994(box)) return false;
        }
        return true;
    }

    /** getOtherEntities: entities other than {@code except} whose box meets the box */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && entity.method_5829().method_994(box)) found.add(entity);
        }
        return found;
    }

    /** The entity with that id, or null (stand-in for the game's lookup by id). */
    public class_1297 entityById(int id) {
        for (class_1297 entity : entities) {
            if (entity.method_5628() == id) return entity;
        }
        return null;
    }

    /** getEnabledFeatures */
    public class_7699 method_45162() { return class_7699.ALL; }

    /** OVERWORLD, NETHER, END */
    public static final class_5321<class_1937> field_25179 = class_5321.of("minecraft:overworld");
    public static final class_5321<class_1937> field_25180 = class_5321.of("minecraft:the_nether");
    public static final class_5321<class_1937> field_25181 = class_5321.of("minecraft:the_end");

    /** The world's key, its dimension type's entry and the type (stand-in: whoever makes the world may set them). */
    public class_5321<class_1937> registryKey = field_25179;
    public class_6880<class_2874> dimensionEntry = class_6880.of(class_7134.field_37666);
    public class_2874 dimensionType = new class_2874(true);

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() { return registryKey; }

    /** getDimensionEntry */
    public class_6880<class_2874> method_40134() { return dimensionEntry; }

    /** getDimension */
    public class_2874 method_8597() { return dimensionType; }
}
