// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder, written for this project.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(String word, Map<String, Object> arguments) {
        return literal.equals(word);
    }

    @Override
    public List<String> listSuggestions(String typed, CommandContext<S> context) {
        // Suggestion matching here is case-sensitive, unlike Brigadier's literal node, which
        // compares lower-cased text.
        return literal.startsWith(typed) ? List.of(literal) : List.of();
    }
}
