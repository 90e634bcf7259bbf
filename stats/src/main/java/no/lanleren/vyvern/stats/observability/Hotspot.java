package no.lanleren.vyvern.stats.observability;

/**
 * A single hotspot: coordinates (block-space) plus the entity count in that
 * chunk's column. Value-object.
 */
public record Hotspot(String dimension, int x, int z, int count) {}
