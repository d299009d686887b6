// Stand-in for the game's Session: the signed-in player's name (system property "standin.username", default "Player").
package net.minecraft;

public class class_320 {
    private final String username = System.getProperty("standin.username", "Player");

    /** getUsername */
    public String method_1676() { return username; }
}
