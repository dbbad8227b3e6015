// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, where, with which permission level;
// the feedback it sends is recorded (getFeedback) for the start to print.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(Component.translatable("permissions.requires.entity"));

    public record Feedback(Component message, boolean success) {}

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    private final List<Feedback> feedback;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false, new ArrayList<>());
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                               String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent, List<Feedback> feedback) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.feedback = feedback;
    }

    private CommandSourceStack with(CommandSource s, Vec3 pos, Vec2 rot, ServerLevel lvl, int perm, Entity e, boolean quiet) {
        return new CommandSourceStack(s, pos, rot, lvl, perm, e == entity ? textName : e.getName().getString(),
                e == entity ? displayName : e.getDisplayName(), server, e, quiet, feedback);
    }

    public CommandSourceStack withSource(CommandSource s) { return with(s, worldPosition, rotation, level, permissionLevel, entity, silent); }
    public CommandSourceStack withEntity(Entity e) { return with(source, worldPosition, rotation, level, permissionLevel, e, silent); }
    public CommandSourceStack withPosition(Vec3 pos) { return with(source, pos, rotation, level, permissionLevel, entity, silent); }
    public CommandSourceStack withRotation(Vec2 rot) { return with(source, worldPosition, rot, level, permissionLevel, entity, silent); }
    public CommandSourceStack withLevel(ServerLevel lvl) { return with(source, worldPosition, rotation, lvl, permissionLevel, entity, silent); }
    public CommandSourceStack withPermission(int perm) { return with(source, worldPosition, rotation, level, perm, entity, silent); }
    public CommandSourceStack withMaximumPermission(int perm) { return perm <= permissionLevel ? this : withPermission(perm); }
    public CommandSourceStack withSuppressedOutput() { return with(source, worldPosition, rotation, level, permissionLevel, entity, true); }

    public Component getDisplayName() { return displayName; }
    public String getTextName() { return textName; }
    @Override public boolean hasPermission(int level) { return permissionLevel >= level; }
    public Vec3 getPosition() { return worldPosition; }
    public Vec2 getRotation() { return rotation; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public boolean isSilent() { return silent; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /**
     * allowLogging is ignored; in the game, when it is true and the source informs admins, the
     * message also goes to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component m = message.get();
        feedback.add(new Feedback(m, true));
        if (source.acceptsSuccess() && !silent) source.sendSystemMessage(m);
    }

    public void sendFailure(Component message) {
        feedback.add(new Feedback(message, false));
        if (source.acceptsFailure() && !silent) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    // Stand-in: what this source (and the stacks derived from it) was told, in order.
    public List<Feedback> getFeedback() { return feedback; }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        // A null server gives an empty list here; the game reads the names from the server without
        // that check.
        return server == null ? List.of() : List.of(server.getPlayerList().getPlayerNamesArray());
    }
}
