// Stand-in for Minecraft's PlayerListEntry (a tab-list entry).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    public class_1934 gameMode = class_1934.field_9215;

    public class_640(GameProfile profile) { this.profile = profile; }

    /** No stand-in entry has a display name, so the profile's name is used. */
    public class_2561 method_2971() { return null; }
    public GameProfile method_2966() { return profile; }
    public class_1934 method_2958() { return gameMode; }
}
