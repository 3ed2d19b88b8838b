// Stand-in for Brigadier's SuggestionsBuilder: keeps the completions that start with what was typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    /**
     * Brigadier's suggest skips only text equal to the typed input; this stub filters by prefix.
     */
    public SuggestionsBuilder suggest(String text) {
        if (text.toLowerCase().startsWith(remaining.toLowerCase())) {
            result.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
    }
}
