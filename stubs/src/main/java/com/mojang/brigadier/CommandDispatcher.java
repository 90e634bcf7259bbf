// Stand-in for brigadier's CommandDispatcher (not the real library): a small working command tree.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Execute takes the first argument child that parses and never backtracks if a later step fails.
 * Brigadier instead tries every candidate branch, keeps the best parse and follows redirects,
 * which this tree does not have.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Walks the tree along the input, parsing arguments, then runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        boolean first = true;
        while (reader.canRead()) {
            if (!first) {
                if (reader.peek() != ' ') throw CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data", reader);
                reader.skip();
            }
            first = false;
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source) || !(child instanceof LiteralCommandNode<S> lit)) continue;
                reader.setCursor(start);
                if (reader.readUnquotedString().equals(lit.getLiteral())) { next = child; break; }
            }
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (!child.canUse(source) || !(child instanceof ArgumentCommandNode<S, ?> arg)) continue;
                    reader.setCursor(start);
                    try {
                        Object value = arg.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data", reader);
                        }
                        args.put(arg.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        argError = e;
                    }
                }
            }
            if (next == null) {
                if (argError != null) throw argError;
                reader.setCursor(start);
                throw CommandSyntaxException.at(node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw CommandSyntaxException.at("Unknown or incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }
}
