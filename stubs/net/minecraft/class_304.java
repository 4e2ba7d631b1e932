// Stand-in for Minecraft's KeyBinding.
package net.minecraft;

public class class_304 {
    public record class_11900(class_2960 id) {}

    public final int code;
    private boolean pressed;
    private int timesPressed;

    /**
     * Only the code is kept; the game also stores the other arguments.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) { this.code = code; }

    /** The host's keyboard: each press is queued once. */
    public void setPressed(boolean down) {
        if (down && !pressed) timesPressed++;
        pressed = down;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() { return pressed; }
}
