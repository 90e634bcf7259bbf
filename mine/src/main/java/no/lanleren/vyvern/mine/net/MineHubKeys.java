package no.lanleren.vyvern.mine.net;

/** Feature id for vein mine's hub section. */
public final class MineHubKeys {
    /**
     * VeinPanel repeats this value as a literal, so change both together.
     */
    public static final String FEATURE = "veinmine";

    private MineHubKeys() {}
}
