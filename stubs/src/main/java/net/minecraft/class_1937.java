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
}
