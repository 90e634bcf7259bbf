package no.lanleren.vyvern.bridge.dev;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Per-mod Vyvern logger with opt-in dev mode.
 *
 * <p>{@code info}/{@code warn}/{@code error} are always emitted. {@code dev(...)}
 * lines are emitted ONLY when this mod is in dev mode, which is enabled by
 * either of two environment variables read once at construction:
 *
 * <pre>
 *   VYVERN_DEV=1               # every Vyvern mod's dev logs
 *   VYVERN_DEV_BRIDGE=1        # just vyvern_bridge
 * </pre>
 *
 * <p>Use {@link #redact} to log secrets.
 */
public final class VyvernLogger {

    private final Logger delegate;
    private final boolean dev;

    private VyvernLogger(String modId) {
        // modId only decides dev mode; the logger name comes from LogUtils.getLogger().
        this.delegate = LogUtils.getLogger();
        // Environment variables are read once here, so changing them later has no effect on this
        // instance.
        this.dev = resolveDev(modId);
    }

    public static VyvernLogger forMod(String modId) {
        return new VyvernLogger(modId);
    }

    public boolean isDev() {
        return dev;
    }

    /** @param fmt printf-style format */
    public void info(String fmt, Object... args) {
        delegate.info(format(fmt, args));
    }

    public void warn(String fmt, Object... args) {
        delegate.warn(format(fmt, args));
    }

    public void error(String fmt, Throwable t) {
        // Formatted without args, so fmt is logged verbatim and a literal % is not interpreted.
        delegate.error(format(fmt), t);
    }

    /** Emitted only in dev mode. */
    public void dev(String fmt, Object... args) {
        if (!dev) return;
        delegate.info(format("[dev] " + fmt, args));
    }

    /** First 4 chars of a secret, then {@code *}s. */
    public static String redact(String secret) {
        if (secret == null || secret.isEmpty()) return "<none>";
        // Example: "abcdef12" becomes "abcd****". A secret of four characters or fewer comes back
        // whole, so "abc" stays "abc".
        int keep = Math.min(4, secret.length());
        return secret.substring(0, keep) + "*".repeat(Math.max(0, secret.length() - keep));
    }

    private static String format(String fmt, Object... args) {
        // With no args the text is used as-is; with args, String.format applies and a malformed
        // pattern throws.
        String body = args.length == 0 ? fmt : String.format(fmt, args);
        return "[Vyvern] " + body;
    }

    private static boolean resolveDev(String modId) {
        if (truthy(System.getenv("VYVERN_DEV"))) return true;
        // Example: "vyvern_bridge" checks VYVERN_DEV_BRIDGE; an id without the prefix is
        // uppercased whole.
        String suffix = modId.startsWith("vyvern_") ? modId.substring("vyvern_".length()) : modId;
        return truthy(System.getenv("VYVERN_DEV_" + suffix.toUpperCase()));
    }

    private static boolean truthy(String v) {
        if (v == null) return false;
        String s = v.trim().toLowerCase();
        // Trimmed and case-insensitive: 1, true, yes and on enable; any other value disables.
        return s.equals("1") || s.equals("true") || s.equals("yes") || s.equals("on");
    }
}
