// Stand-in for Minecraft's TextRenderer: 6 px for each character shown.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        int shown = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else shown++;
        }
        return shown * 6;
    }
}
