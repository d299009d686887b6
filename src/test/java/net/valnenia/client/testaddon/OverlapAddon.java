package net.valnenia.client.testaddon;

import net.valnenia.client.addon.AnubisAddon;

/** A test addon inside the client's own package: AddonManager refuses it. */
public final class OverlapAddon extends AnubisAddon {
    @Override
    public String getPackage() {
        return "net.valnenia.client.testaddon";
    }
}
