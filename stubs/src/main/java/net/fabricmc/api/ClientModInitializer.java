// Stand-in for Fabric's ClientModInitializer: the "client" entrypoint, called once at client start.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
