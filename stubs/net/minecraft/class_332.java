// Stand-in for Minecraft's DrawContext: records the text drawn, so the host can print it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();

    // Fills draw nothing here.
    public void method_25294(int x1, int y1, int x2, int y2, int colour) {}

    public int method_51433(class_327 renderer, String text, int x, int y, int colour, boolean shadow) {
        texts.add(text);
        return x + renderer.method_1727(text);
    }
}
