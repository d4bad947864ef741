// Stand-in for Mojang's brigadier CommandDispatcher: holds the command tree and runs a typed line through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word (space separated), trying a node's literal children before its
     * argument children and skipping children whose requirement the source fails, then runs the
     * command of the node where the line ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException(UNKNOWN);
                }
                reader.skip();
            }
            node = next(node, reader, source, arguments);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Finds the visible child that reads the next word; keeps the first argument error for the message. */
    private CommandNode<S> next(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if (literals != child instanceof LiteralCommandNode || !child.canUse(source)) {
                    continue;
                }
                int start = reader.getCursor();
                Map<String, Object> parsed = new HashMap<>(arguments);
                try {
                    if (!child.parse(reader, parsed)) {
                        continue;
                    }
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    reader.setCursor(start);
                    if (error == null) {
                        error = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                    }
                    continue;
                }
                arguments.putAll(parsed);
                return child;
            }
        }
        throw error != null ? error : new CommandSyntaxException(UNKNOWN);
    }
}
