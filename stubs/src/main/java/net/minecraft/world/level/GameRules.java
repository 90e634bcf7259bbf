// Stand-in for Minecraft's GameRules (not the real game): boolean rules only.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = new Key<>("doWeatherCycle", true);

    private final Map<Key<?>, BooleanValue> rules = new LinkedHashMap<>();

    public GameRules() {
        // Only these four rules exist; any other key gives null from getRule and a
        // NullPointerException in getBoolean.
        for (Key<BooleanValue> k : java.util.List.of(RULE_KEEPINVENTORY, RULE_MOBGRIEFING, RULE_DAYLIGHT, RULE_WEATHER_CYCLE)) {
            rules.put(k, new BooleanValue(k.defaultValue));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) { return (T) rules.get(key); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public Map<Key<?>, BooleanValue> all() { return rules; }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() { return id; }

        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {}

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }

        /**
         * The server argument is ignored; the game uses it to run the rule's change callback.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }

        @Override public String toString() { return String.valueOf(value); }
    }
}
