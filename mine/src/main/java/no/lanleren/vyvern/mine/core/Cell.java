package no.lanleren.vyvern.mine.core;

/** An integer block position. */
public record Cell(int x, int y, int z) {}
