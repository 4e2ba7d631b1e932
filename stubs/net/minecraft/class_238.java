// Stand-in for Minecraft's Box.
package net.minecraft;

public class class_238 {
    private final class_243 min, max;

    public class_238(class_243 min, class_243 max) { this.min = min; this.max = max; }

    public class_243 method_1005() {
        return new class_243((min.field_1352 + max.field_1352) / 2, (min.field_1351 + max.field_1351) / 2,
                (min.field_1350 + max.field_1350) / 2);
    }
}
