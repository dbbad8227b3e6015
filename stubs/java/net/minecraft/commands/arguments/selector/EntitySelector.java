// Stand-in for Minecraft 1.21.1's EntitySelector: @s, @p, @a, @r, @e, a player name or a UUID (options in [...] are ignored).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String text;
    private final boolean single;
    private final boolean playersOnly;

    public EntitySelector(String text, boolean single, boolean playersOnly) {
        this.text = text;
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public boolean isSelfSelector() { return text.equals("@s"); }

    /**
     * Checks no permission; the game refuses selectors to sources not allowed to use them.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> out = new ArrayList<>();
        switch (text) {
            case "@s" -> {
                if (source.getEntity() != null) out.add(source.getEntity());
            }
            case "@a" -> out.addAll(source.getServer().getPlayerList().getPlayers());
            case "@p" -> source.getServer().getPlayerList().getPlayers().stream()
                    .min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).ifPresent(out::add);
            case "@r" -> {
                List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
                if (!all.isEmpty()) out.add(all.get(source.getLevel().getRandom().nextInt(all.size())));
            }
            case "@e" -> {
                for (ServerLevel level : source.getServer().getAllLevels()) for (Entity e : level.getAllEntities()) out.add(e);
            }
            default -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                if (p != null) out.add(p);
                else {
                    try {
                        UUID id = UUID.fromString(text);
                        for (ServerLevel level : source.getServer().getAllLevels()) {
                            Entity e = level.getEntity(id);
                            if (e != null) out.add(e);
                        }
                    } catch (IllegalArgumentException ignored) {
                        // neither a player name nor a UUID
                    }
                }
            }
        }
        if (playersOnly) out.removeIf(e -> !(e instanceof ServerPlayer));
        return out;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> l = findEntities(source);
        if (l.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        if (l.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return l.getFirst();
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> l = findPlayers(source);
        if (l.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return l.getFirst();
    }

    public boolean includesEntities() { return !playersOnly; }
    /**
     * Only reported: findEntities never trims its results to this count, while the game caps them
     * at the limit.
     */
    public int getMaxResults() { return single ? 1 : Integer.MAX_VALUE; }
}
