// Stand-in for the game's StringVisitable: text visited part by part with each part's style.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** StyledVisitor: a result ends the visit; empty goes on */
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }

    /** visit: each part with its style over {@code style} */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);
}
