// Stand-in for Minecraft's Item.
package net.minecraft;

public class class_1792 {
    private final String id;

    public class_1792(String id) { this.id = id; }

    /**
     * The key always uses the minecraft namespace here, unlike Minecraft, which builds it from the
     * item's registered id.
     */
    public String method_7876() { return "item.minecraft." + id; }
}
