// Stand-in for Minecraft's Registries: only the entity types.
package net.minecraft;

public class class_7923 {
    public static final EntityTypes field_41177 = new EntityTypes();

    public static class EntityTypes {
        public class_2960 method_10221(class_1299 type) { return class_2960.method_60655("minecraft", type.path()); }
    }
}
