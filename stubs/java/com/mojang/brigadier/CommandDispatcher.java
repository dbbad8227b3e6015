// Working replacement for Brigadier's CommandDispatcher: parses a line through the tree, checks requirements,
// reads the arguments and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> merged = root.getChild(built.getName());
        // Returns the node now in the tree, which after a merge with a literal of the same name is
        // not the built one. Brigadier returns the built node either way.
        return merged instanceof LiteralCommandNode<S> l ? l : built;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(new StringReader(input), source); }

    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getRange().isEmpty())
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
        }
        String command = parse.getReader().getString();
        CommandContext<S> context = parse.getContext().build(command);
        if (context.getCommand() == null)
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
        // Runs one command with the parsed source. Unlike Brigadier, redirect modifiers and forks
        // are not applied, and no result consumer is told the result.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                // Only CommandSyntaxException is caught. Brigadier turns a RuntimeException from
                // parsing into a syntax error, but here it escapes.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR)
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            // Unlike Brigadier, a redirect keeps filling the same context instead of a new child
            // context. It is also entered only when two more characters remain, where Brigadier
            // needs one.
            CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(next, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
            return potentials.getFirst();
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    /**
     * Only the end of the line is completed, and each branch's future is joined in turn. Brigadier
     * also accepts a cursor and combines the futures without waiting.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String full = parse.getReader().getString();
        List<ParsedCommandNode<S>> nodes = parse.getContext().getNodes();
        CommandNode<S> parent = nodes.isEmpty() ? root : nodes.getLast().getNode();
        int start = nodes.isEmpty() ? 0 : Math.min(full.length(), nodes.getLast().getRange().getEnd() + 1);
        if (parse.getReader().canRead() || full.endsWith(ARGUMENT_SEPARATOR) || nodes.isEmpty()) {
            start = nodes.isEmpty() ? 0 : start;
        } else {
            // the last word is still being typed: suggest for it from its parent
            parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).getNode() : root;
            start = nodes.getLast().getRange().getStart();
        }
        CommandContext<S> context = parse.getContext().build(full);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getContext().getSource())) continue;
            try {
                all.add(child.listSuggestions(context, new SuggestionsBuilder(full, start)).join());
            } catch (CommandSyntaxException e) {
                // no suggestions from this branch
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(full, all));
    }
}
