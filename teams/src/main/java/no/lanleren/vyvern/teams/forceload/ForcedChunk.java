package no.lanleren.vyvern.teams.forceload;

/** A single force-loaded chunk: its dimension and its chunk key. */
public record ForcedChunk(String dim, long chunk) {}
