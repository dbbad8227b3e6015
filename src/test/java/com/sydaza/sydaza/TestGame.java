package com.sydaza.sydaza;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * Starts the mod once per test run through the same start as {@code mvn exec:java} (a fresh game folder, so the config
 * holds its defaults), and acts as its op player. Everything else a test calls on the game directly.
 */
public final class TestGame {
    private static StandInLauncher game;
    private static String bootLog;

    private TestGame() {}

    public static synchronized StandInLauncher game() {
        if (game == null) {
            Path dir = Path.of(System.getProperty("sydaza.testRun", "target/test-run"));
            deleteTree(dir);
            // What the start logs (slf4j-simple writes to System.err) is kept for the tests to read.
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    err.write(b);
                    log.write(b);
                }
            }, true, StandardCharsets.UTF_8));
            try {
                game = StandInLauncher.start(dir);
            } finally {
                System.setErr(err);
                bootLog = log.toString(StandardCharsets.UTF_8);
            }
            game.output();
        }
        return game;
    }

    /** What was logged while the mod loaded and the server started. */
    public static String bootLog() {
        game();
        return bootLog;
    }

    public static ServerPlayer player() {
        return game().player;
    }

    public static ServerLevel level() {
        return player().serverLevel();
    }

    /** Runs the game for the given number of ticks (20 a second). */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) game().tick();
    }

    /** Runs a command as the player and returns what came out (feedback, messages, a screen opened). */
    public static List<String> command(String line) {
        game().runCommand(line);
        return output();
    }

    /** What came out since the last look: messages to the player, toasts, the text of a screen that opened. */
    public static List<String> output() {
        return game().output();
    }

    /** Right-clicks with the stack, held in the main hand, in the air. */
    public static InteractionResult useItem(ItemStack stack) {
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player().gameMode.useItem(player(), level(), stack, InteractionHand.MAIN_HAND);
    }

    /** Right-clicks the block's top face with what the main hand holds. */
    public static InteractionResult useBlock(BlockPos pos) {
        ItemStack held = player().getMainHandItem();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return player().gameMode.useItemOn(player(), level(), held, InteractionHand.MAIN_HAND, hit);
    }

    private static void deleteTree(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
