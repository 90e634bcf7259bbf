// Stand-in host's console (not the real game): boots the host, loads the mods and runs typed verbs.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import standin.host.client.ClientHost;

public final class Console implements AutoCloseable {
    private final Path runDir;
    private final PrintStream out;
    private final boolean echo;
    private Companion companion;

    private Console(Path runDir, PrintStream out, boolean echo) {
        this.runDir = runDir;
        this.out = out;
        this.echo = echo;
    }

    /** args: [--no-companion] [RUN_DIR] (default "run"); reads verbs from standard input until it ends. */
    public static void main(String[] args) throws IOException {
        boolean companion = true;
        Path dir = Path.of("run");
        for (String a : args) {
            if (a.equals("--no-companion")) companion = false;
            else dir = Path.of(a);
        }
        try (Console c = open(dir, companion, System.out)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) c.line(line);
        }
    }

    /** Boots the host in runDir, writes the companion's bus section (unless companion is false), loads the mods, starts the server. */
    public static Console open(Path runDir, boolean companion, PrintStream out) {
        Console c = new Console(runDir, out, true);
        Host.boot(runDir, out);
        if (companion) {
            try {
                c.companion = Companion.start(runDir);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        List<String> mods = Loader.load();
        out.println("[host] loaded mods: " + String.join(", ", mods));
        Host.startServer();
        if (c.companion != null) c.companion.awaitConnection(500);
        Host.pump();
        out.println("[host] server started in " + runDir.toAbsolutePath().normalize());
        return c;
    }

    public Companion companion() { return companion; }

    public MinecraftServer server() { return Host.server(); }

    public PrintStream out() { return out; }

    /** Stops the server (saving) and closes the companion. */
    @Override public void close() {
        Host.stopServer();
        if (companion != null) companion.close();
        companion = null;
    }

    /** Runs one console line. */
    public void line(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (echo) out.println("> " + line);
        try {
            run(line);
        } catch (RuntimeException e) {
            out.println("error: " + e.getMessage());
            if (!(e instanceof IllegalArgumentException || e instanceof IllegalStateException)) e.printStackTrace(out);
        }
        Host.pump();
    }

    private void run(String line) {
        String[] a = line.split("\\s+");
        String verb = a[0];
        if (verb.startsWith("/")) {
            MinecraftServer s = Host.requireServer();
            s.getCommands().performPrefixedCommand(s.createCommandSourceStack(), line);
            return;
        }
        if (a.length > 1 && a[1].startsWith("/") && Host.server() != null
                && Host.server().getPlayerList().getPlayerByName(verb) != null) {
            ServerPlayer p = player(verb);
            Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(), line.substring(line.indexOf('/')));
            return;
        }
        switch (verb.toLowerCase(Locale.ROOT)) {
            case "join" -> {
                need(a, 2, "join NAME [op] [vanilla]");
                List<String> flags = Arrays.asList(a).subList(2, a.length);
                Host.join(a[1], flags.contains("op"), flags.contains("vanilla"));
            }
            case "leave" -> Host.logout(player(arg(a, 1, "leave NAME")));
            case "tp" -> tp(a);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1, a.length > 2 ? Double.parseDouble(a[2]) : -1);
            case "setblock" -> {
                need(a, 5, "setblock X Y Z BLOCK [DIM]");
                level(a, 5).setBlock(pos(a, 1), block(a[4]).defaultBlockState(), 3);
                out.println("set " + pos(a, 1) + " to " + block(a[4]).defaultBlockState());
            }
            case "block" -> {
                need(a, 4, "block X Y Z [DIM]");
                out.println(pos(a, 1) + ": " + level(a, 4).getBlockState(pos(a, 1)));
            }
            case "hold" -> hold(a);
            case "hunger" -> {
                need(a, 3, "hunger NAME LEVEL");
                ServerPlayer p = player(a[1]);
                p.getFoodData().setFoodLevel(Integer.parseInt(a[2]));
                out.println(a[1] + " food level " + p.getFoodData().getFoodLevel() + String.format(Locale.ROOT, ", saturation %.2f, exhaustion %.2f",
                        p.getFoodData().getSaturationLevel(), p.getFoodData().getExhaustionLevel()));
            }
            case "break" -> breakBlock(a);
            case "place" -> place(a);
            case "use" -> use(a);
            case "explode" -> explode(a);
            case "spawn" -> spawn(a);
            case "entities" -> entities();
            case "kill" -> kill(player(arg(a, 1, "kill NAME")));
            case "world" -> world();
            case "stop" -> {
                Host.stopServer();
                if (companion != null) companion.awaitDisconnect(500);
                out.println("[host] server stopped");
            }
            case "start" -> {
                Host.startServer();
                if (companion != null) companion.awaitConnection(500);
                out.println("[host] server started");
            }
            case "companion" -> companionVerb(line, a);
            default -> {
                if (!ClientHost.verb(line)) out.println("unknown verb: " + verb);
            }
        }
    }

    // ---- verbs ----

    private void tp(String[] a) {
        need(a, 5, "tp NAME X Y Z [DIM]");
        ServerPlayer p = player(a[1]);
        ServerLevel target = a.length > 5 ? dim(a[5]) : p.serverLevel();
        p.teleportTo(target, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), p.getYRot(), p.getXRot());
        out.println(a[1] + " at " + fmt(p.getX()) + " " + fmt(p.getY()) + " " + fmt(p.getZ()) + " in " + p.level().dimension().location());
    }

    /** N server ticks (each recorded as MS long, or its real length), each followed by a client tick. */
    public void tick(int n, double ms) {
        MinecraftServer s = Host.requireServer();
        for (int i = 0; i < n && Host.server() == s; i++) {
            s.tick(ms < 0 ? -1 : (long) (ms * 1_000_000));
            Host.pump();
            ClientHost.tick();
            Host.pump();
        }
    }

    private void hold(String[] a) {
        need(a, 3, "hold NAME ITEM [DAMAGE]");
        ServerPlayer p = player(a[1]);
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[2]));
        if (item == null) throw new IllegalArgumentException("unknown item " + a[2]);
        ItemStack stack = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        if (a.length > 3) stack.setDamageValue(Integer.parseInt(a[3]));
        p.getInventory().setItem(p.getInventory().selected, stack);
        out.println(a[1] + " holds " + stack);
    }

    private void breakBlock(String[] a) {
        need(a, 5, "break NAME X Y Z");
        ServerPlayer p = player(a[1]);
        BlockPos pos = pos(a, 2);
        BlockState before = p.level().getBlockState(pos);
        boolean ok = p.gameMode.destroyBlock(pos);
        if (p.gameMode.lastCancelled()) out.println("cancelled");
        else if (!ok) out.println("nothing to break at " + pos + " (" + before + ")");
        else out.println("broke " + before + " at " + pos);
    }

    private void place(String[] a) {
        need(a, 6, "place NAME X Y Z BLOCK");
        ServerPlayer p = player(a[1]);
        BlockPos pos = pos(a, 2);
        BlockState state = block(a[5]).defaultBlockState();
        Level level = p.level();
        // Always passes the block below as placedAgainst, where in the game it is the block the
        // player clicked.
        BlockEvent.EntityPlaceEvent ev = new BlockEvent.EntityPlaceEvent(level, pos, state, level.getBlockState(pos.below()), p);
        if (NeoForge.EVENT_BUS.post(ev).isCanceled()) {
            out.println("cancelled");
            return;
        }
        level.setBlock(pos, state, 3);
        out.println("placed " + state + " at " + pos);
    }

    private void use(String[] a) {
        need(a, 5, "use NAME X Y Z");
        ServerPlayer p = player(a[1]);
        BlockPos pos = pos(a, 2);
        // The hit is always on the top face at the block's centre, whereas in the game it is
        // wherever the player's aim lands.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, pos, hit)).isCanceled()) out.println("cancelled");
        else out.println("used " + p.level().getBlockState(pos) + " at " + pos);
    }

    private void explode(String[] a) {
        need(a, 5, "explode X Y Z R [DIM]");
        ServerLevel level = level(a, 5);
        double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]), z = Double.parseDouble(a[3]);
        float r = Float.parseFloat(a[4]);
        Explosion e = new Explosion(level, x, y, z, r);
        List<Entity> hit = new ArrayList<>();
        for (Entity en : level.getAllEntities()) if (en.position().distanceToSqr(new Vec3(x, y, z)) <= r * r * 4) hit.add(en);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, e, hit));
        List<String> gone = new ArrayList<>();
        for (BlockPos p : e.getToBlow()) {
            if (level.getBlockState(p).isAir()) continue;
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            gone.add(p.toString());
        }
        out.println("explosion destroyed " + gone.size() + " blocks" + (gone.isEmpty() ? "" : ": " + String.join(", ", gone)));
    }

    private void spawn(String[] a) {
        need(a, 5, "spawn KIND X Y Z [N] [DIM]");
        ServerLevel level = level(a, 6);
        double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
        int n = a.length > 5 ? Integer.parseInt(a[5]) : 1;
        int added = 0;
        for (int i = 0; i < n; i++) {
            Entity e = switch (a[1].toLowerCase(Locale.ROOT)) {
                case "item" -> new ItemEntity(level, x, y, z, new ItemStack(Blocks.COBBLESTONE.asItem()));
                case "orb", "xp" -> new ExperienceOrb(level, x, y, z, 1);
                case "arrow", "projectile" -> new Arrow(level, x, y, z);
                case "zombie", "mob" -> new Zombie(level);
                default -> throw new IllegalArgumentException("unknown kind " + a[1] + " (item, orb, arrow, zombie)");
            };
            e.setPos(x, y, z);
            if (level.addFreshEntity(e)) added++;
        }
        out.println("spawned " + added + " " + a[1] + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " in " + level.dimension().location());
    }

    private void entities() {
        MinecraftServer s = Host.requireServer();
        int total = 0;
        for (ServerLevel level : s.getAllLevels()) {
            Map<String, Map<String, Integer>> byChunk = new TreeMap<>();
            for (Entity e : level.getAllEntities()) {
                ChunkPos c = e.chunkPosition();
                String kind = e.getEncodeId().substring(e.getEncodeId().indexOf(':') + 1);
                byChunk.computeIfAbsent(c.x + " " + c.z, k -> new TreeMap<>()).merge(kind, 1, Integer::sum);
                total++;
            }
            for (Map.Entry<String, Map<String, Integer>> e : byChunk.entrySet()) {
                StringBuilder sb = new StringBuilder(level.dimension().location() + " chunk " + e.getKey() + ":");
                e.getValue().forEach((k, v) -> sb.append(' ').append(k).append('=').append(v));
                out.println(sb);
            }
        }
        out.println("entities total " + total);
    }

    private void kill(ServerPlayer p) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(p)).isCanceled()) {
            out.println("cancelled");
            return;
        }
        MinecraftServer s = p.getServer();
        String name = p.getGameProfile().getName();
        s.getPlayerList().broadcastSystemMessage(Component.literal(name + " died"), false);
        if (!s.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                ItemStack st = p.getInventory().getItem(i);
                if (st.isEmpty()) continue;
                p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), st));
                p.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        // The player is restored at once and moved to 0.5 64 0.5 in the overworld, whereas
        // Minecraft shows a death screen and respawns the player at their bed or the world spawn.
        p.setHealth(20f);
        p.getFoodData().setFoodLevel(20);
        p.teleportTo(s.overworld(), 0.5, 64, 0.5, 0f, 0f);
        out.println(name + " respawned at 0.5 64 0.5 in minecraft:overworld");
    }

    private void world() {
        MinecraftServer s = Host.requireServer();
        ServerLevel o = s.overworld();
        out.println("day time " + o.getDayTime() + " (" + (o.getDayTime() % 24000 < 12000 ? "day" : "night") + "), weather "
                + (o.isThundering() ? "thunder" : o.isRaining() ? "rain" : "clear"));
        out.println("difficulty " + s.getWorldData().getDifficulty().getKey() + ", pvp " + (s.isPvpAllowed() ? "on" : "off")
                + ", view distance " + s.getPlayerList().getViewDistance() + ", tick " + s.getTickCount());
        StringBuilder rules = new StringBuilder("game rules:");
        s.getGameRules().all().forEach((k, v) -> rules.append(' ').append(k.getId()).append('=').append(v.get()));
        out.println(rules);
        for (ServerLevel l : s.getAllLevels()) {
            List<String> forced = new ArrayList<>();
            for (long c : l.getForcedChunks()) forced.add("[" + ChunkPos.getX(c) + ", " + ChunkPos.getZ(c) + "]");
            out.println(l.dimension().location() + ": loaded chunks " + l.getChunkSource().getLoadedChunksCount()
                    + ", forced " + (forced.isEmpty() ? "none" : String.join(" ", forced)));
        }
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            names.add(p.getGameProfile().getName() + (p.hasPermissions(4) ? " (op)" : "") + (p.connection.isModded() ? "" : " (vanilla)")
                    + " " + fmt(p.getX()) + " " + fmt(p.getY()) + " " + fmt(p.getZ()) + " " + p.level().dimension().location().getPath());
        }
        out.println("players: " + (names.isEmpty() ? "none" : String.join(", ", names)));
    }

    private void companionVerb(String line, String[] a) {
        need(a, 3, "companion DOMAIN ACTION [JSON]");
        if (companion == null) {
            out.println("[companion] none (started with --no-companion)");
            return;
        }
        JsonObject args = new JsonObject();
        String[] parts = line.split("\\s+", 4);
        if (parts.length > 3) {
            JsonElement e = JsonParser.parseString(parts[3]);
            if (!e.isJsonObject()) throw new IllegalArgumentException("args must be a JSON object");
            args = e.getAsJsonObject();
        }
        companion.command(a[1], a[2], args);
    }

    // ---- parsing helpers ----

    private static void need(String[] a, int n, String usage) {
        if (a.length < n) throw new IllegalArgumentException("usage: " + usage);
    }

    private static String arg(String[] a, int i, String usage) {
        need(a, i + 1, usage);
        return a[i];
    }

    private static ServerPlayer player(String name) {
        ServerPlayer p = Host.requireServer().getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private static BlockPos pos(String[] a, int i) {
        return BlockPos.containing(Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private static Block block(String id) {
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (b == null) throw new IllegalArgumentException("unknown block " + id);
        return b;
    }

    private static ServerLevel level(String[] a, int i) { return a.length > i ? dim(a[i]) : Host.requireServer().overworld(); }

    /** overworld, the_nether/nether, the_end/end, or a full id. */
    public static ServerLevel dim(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.equals("nether")) n = "the_nether";
        if (n.equals("end")) n = "the_end";
        ServerLevel l = Host.requireServer().levelById(n);
        if (l == null) throw new IllegalArgumentException("unknown dimension " + name);
        return l;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }
}
