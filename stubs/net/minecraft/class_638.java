// Stand-in for Minecraft's ClientWorld.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public final List<class_1657> players = new ArrayList<>();
    public final List<class_1297> entities = new ArrayList<>();

    public List<class_1657> method_18456() { return players; }
    public Iterable<class_1297> method_18112() { return entities; }
}
