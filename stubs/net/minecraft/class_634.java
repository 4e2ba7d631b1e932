// Stand-in for Minecraft's ClientPlayNetworkHandler: the tab list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_634 {
    public final List<class_640> entries = new ArrayList<>();

    public Collection<class_640> method_45732() { return entries; }
}
