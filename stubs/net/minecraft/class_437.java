// Stand-in for Minecraft's Screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    private final class_2561 title;
    public class_310 field_22787;
    public int field_22789, field_22790;
    public class_327 field_22793;
    public final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) { this.title = title; }

    /** Called by the client when the screen opens. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client; field_22789 = width; field_22790 = height; field_22793 = client.field_1772;
        method_41843();
    }

    protected void method_41843() { buttons.clear(); method_25426(); }

    protected void method_25426() {}

    protected <T extends class_4185> T method_37063(T button) { buttons.add(button); return button; }

    /** Draws the buttons' labels. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Only labels are drawn, at each button's position; the game renders every widget in full.
        for (class_4185 b : buttons) g.method_51433(field_22793, b.method_25369().getString(), b.x, b.y, 0xFFFFFFFF, true);
    }

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { g.method_25294(0, 0, field_22789, field_22790, 0xC0101010); }

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }
}
