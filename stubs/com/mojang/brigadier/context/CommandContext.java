// Stand-in for brigadier's CommandContext; the mod's commands read nothing from it.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) { this.source = source; }
}
