package no.lanleren.vyvern.qol.essentials;

/** A saved position: a dimension id plus coordinates and facing. */
public record HomeLocation(String dimension, double x, double y, double z, float yaw, float pitch) {}
