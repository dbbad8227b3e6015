// Stand-in for Minecraft 1.21.1's EntityArgument: reads a selector and resolves it against the command source.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(Component.translatable("argument.entity.toomany"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(Component.translatable("argument.player.entities"));
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.entity"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));

    final boolean single;
    final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> c = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (c.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return c;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> l = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (l.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return l;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        String text;
        if (reader.canRead() && reader.peek() == '@') {
            int start = reader.getCursor();
            reader.skip();
            if (reader.canRead()) reader.skip();
            text = reader.getString().substring(start, reader.getCursor());
            // Skips a bracketed options block unread, so options never change the selection; the
            // game parses and applies them.
            if (reader.canRead() && reader.peek() == '[') {
                int depth = 0;
                do {
                    char c = reader.read();
                    if (c == '[') depth++;
                    else if (c == ']') depth--;
                } while (depth > 0 && reader.canRead());
            }
            // Only @e is refused here; while parsing, the game refuses selectors that may match
            // non-players for player-only arguments, @s aside, and ones that may give several
            // results for single arguments.
            if (playersOnly && text.equals("@e")) throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
        } else {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            text = reader.getString().substring(start, reader.getCursor());
        }
        return new EntitySelector(text, single, playersOnly);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Offers every selector to any source; the game offers selectors only to sources allowed
        // to use them.
        List<String> names = new ArrayList<>(List.of("@p", "@a", "@r", "@s"));
        if (!playersOnly) names.add("@e");
        if (context.getSource() instanceof SharedSuggestionProvider p) names.addAll(p.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(names, builder);
    }
}
