// Stand-in for the game's HandledScreen: a screen showing a screen handler.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    private final T handler;

    public class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    /** getScreenHandler */
    public T method_17577() { return handler; }

    /** close: the player closes the menu, telling the server */
    @Override
    public void method_25419() {
        class_310.method_1551().field_1724.method_7346();
    }
}
