// Stand-in for Fabric API's FabricClientCommandSource; the mod reads nothing from it.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
