/*
 * Checks that ServerAddresses.parse normalises good addresses and refuses bad ones, and that score
 * ranks a stored address against the joined one.
 */
package net.valnenia.client.config;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The address rules that profile pinning and auto-load rest on. */
class ServerAddressesTest {
    @Test
    void parseStoredFormAndScore() {
        // The address is trimmed and lower-cased, the trailing dot is dropped, and the port 25565
        // is dropped while 25570 below is kept.
        assertEquals("play.example.net", ServerAddresses.parse(" Play.Example.NET.:25565 ").toString());
        assertEquals("example.net:25570", ServerAddresses.parse("example.net:25570").toString());
        assertEquals("[::1]:25600", ServerAddresses.parse("[::1]:25600").toString());
        // null, empty, a space, port 0, a port above 65535, a leading hyphen, an empty label and a
        // non-numeric port each give null.
        for (String bad : new String[] {null, "", "a b", "host:0", "host:70000", "-bad.net", "a..b", "x:y"}) {
            assertNull(ServerAddresses.parse(bad), bad);
        }
        ServerAddresses.Address joined = ServerAddresses.parse("mc.example.net");
        // Same host scores 2 and a parent domain scores 1. A suffix that isn't a whole label,
        // another port, or a longer host that merely starts with the joined name each score 0.
        assertEquals(2, ServerAddresses.score(ServerAddresses.parse("MC.example.net"), joined));
        assertEquals(1, ServerAddresses.score(ServerAddresses.parse("example.net"), joined));
        assertEquals(0, ServerAddresses.score(ServerAddresses.parse("ample.net"), joined));
        assertEquals(0, ServerAddresses.score(ServerAddresses.parse("example.net:25566"), joined));
        assertEquals(0, ServerAddresses.score(ServerAddresses.parse("mc.example.net.evil.org"), joined));
    }
}
