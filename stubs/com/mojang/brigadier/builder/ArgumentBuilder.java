// Stand-in for Brigadier's ArgumentBuilder: collects children, a requirement and a command for one node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    protected Predicate<S> requirement = source -> true;
    protected Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> child) {
        // Keeps the child builder and builds it only in withChildren, whereas Brigadier builds the
        // child as soon as then is called.
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected CommandNode<S> withChildren(CommandNode<S> node) {
        children.forEach(child -> node.addChild(child.build()));
        return node;
    }
}
