// Stand-in for Minecraft's ConfirmLinkScreen: shows the link instead of opening a browser.
package net.minecraft;

import java.net.URI;

public class class_407 {
    public static void method_61033(class_437 parent, URI uri) { System.out.println("[link] " + uri); }
}
