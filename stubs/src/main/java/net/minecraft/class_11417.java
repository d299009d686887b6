// Stand-in for the game's server dialog (1.21.6+): a title, body elements (text lines or items) and action buttons.
package net.minecraft;

import java.util.List;

public record class_11417(class_2561 comp_4500, List<Object> comp_4501, List<class_11417.class_11418> comp_4502) {
    /** A button: its label and the command its click runs (null when it runs none). */
    public record class_11418(class_2561 comp_4503, String comp_4504) {
    }
}
