// Stand-in for Mojang's brigadier LiteralCommandNode: a node matched by one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /**
     * A mismatch returns false here, where brigadier throws a CommandSyntaxException; the
     * arguments map is ignored.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String rest = reader.getString().substring(reader.getCursor());
        int end = rest.indexOf(' ');
        String word = end < 0 ? rest : rest.substring(0, end);
        if (!word.equals(literal)) {
            return false;
        }
        reader.setCursor(reader.getCursor() + word.length());
        return true;
    }
}
