// Stand-in for Minecraft's ButtonWidget.
package net.minecraft;

public class class_4185 {
    @FunctionalInterface
    public interface PressAction { void onPress(class_4185 button); }

    public static class Builder {
        private final class_2561 message;
        private final PressAction onPress;
        private int x, y;

        private Builder(class_2561 message, PressAction onPress) { this.message = message; this.onPress = onPress; }

        /**
         * Width and height are ignored, so a button here has a position but no size, unlike the
         * game's.
         */
        public Builder method_46434(int x, int y, int width, int height) { this.x = x; this.y = y; return this; }

        public class_4185 method_46431() { return new class_4185(message, onPress, x, y); }
    }

    private class_2561 message;
    private final PressAction onPress;
    public final int x, y;

    private class_4185(class_2561 message, PressAction onPress, int x, int y) {
        this.message = message; this.onPress = onPress; this.x = x; this.y = y;
    }

    public static Builder method_46430(class_2561 message, PressAction onPress) { return new Builder(message, onPress); }

    public void method_25355(class_2561 message) { this.message = message; }
    public class_2561 method_25369() { return message; }
    public void method_25306() { onPress.onPress(this); }
}
