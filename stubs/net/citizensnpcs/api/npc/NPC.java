// Stand-in for Citizens' API: a non-player character, known here by its name.
package net.citizensnpcs.api.npc;

public class NPC {
    private final String name;

    public NPC(String name) { this.name = name; }

    public String getName() { return name; }
}
