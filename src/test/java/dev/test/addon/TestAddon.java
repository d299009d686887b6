package dev.test.addon;

import net.valnenia.client.addon.AnubisAddon;

/** A test addon in a package of its own: AddonManager loads it. */
public final class TestAddon extends AnubisAddon {
    @Override
    public String getPackage() {
        return "dev.test.addon";
    }
}
