package com.sydaza.sydaza.common.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.sydaza.sydaza.Sydaza;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

/**
 * {@code sydaza-common.toml} renommé : [prospector_levels] → [skills],
 * [mycilian_colony] → [colonies], igneen_raids_enabled → enemy_people_raids_enabled. Les
 * valeurs et commentaires suivent les clés, ils ne sont pas perdus.
 *
 * <p>Travail sur le fichier disque via Night Config (format TOML). Une copie de l'original
 * est faite avant l'écriture. Tout échec est journalisé et rend la main : l'ancienne
 * valeur sera perdue, mais le jeu démarre.</p>
 */
public final class ConfigMigration {

    private ConfigMigration() {}

    /** {@code {ancien chemin, nouveau chemin}} — NightConfig coupe sur les points. */
    private static final String[][] RENAMES = {
            {"prospector_levels", "skills"},
            {"mycilian_colony", "colonies"},
            {"colonies.igneen_raids_enabled", "colonies.enemy_people_raids_enabled"},
    };

    private static boolean done;

    /** Idempotent : ne s'exécute qu'une fois. */
    public static synchronized void migrate() {
        // The flag is set before any work, so a failed migration is not retried during the same
        // run.
        if (done) return;
        done = true;
        Path file;
        try {
            file = FMLPaths.CONFIGDIR.get()
                    .resolve("sydaza-common.toml");
        } catch (RuntimeException noLoader) {
            // FMLPaths throws when no loader is running, for example outside the game.
            return; // pas de loader : rien à migrer
        }
        if (!Files.isRegularFile(file)) return; // première exécution : rien à faire

        // sync() does reads and writes immediately. preserveInsertionOrder keeps the key order
        // when the file is saved.
        try (var config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .build()) {
            config.load();
            int moved = 0;
            // The order matters. mycilian_colony moves to colonies first, so the third path
            // resolves under the new section.
            for (String[] rename : RENAMES) {
                // An existing new key is never overwritten. In that case the old key stays in the
                // file untouched.
                if (!config.contains(rename[0]) || config.contains(rename[1])) continue;
                // valeur ET commentaire suivent la clé
                Object value = config.get(rename[0]);
                String comment = config.getComment(rename[0]);
                config.set(rename[1], value);
                if (comment != null) config.setComment(rename[1], comment);
                config.remove(rename[0]);
                moved++;
                Sydaza.LOGGER.info("[config] {}: '{}' renamed '{}' (value kept)",
                        file.getFileName(), rename[0], rename[1]);
            }
            // When nothing moved, the file is neither rewritten nor backed up.
            if (moved == 0) return;
            // sauvegarde de l'original, une seule fois
            Path backup = file.resolveSibling(file.getFileName() + ".pre-1.1.0.bak");
            // An existing backup is kept, so the oldest copy survives repeated migrations.
            if (!Files.exists(backup)) {
                // The copy is made before save(), so it still holds the old names.
                Files.copy(file, backup, StandardCopyOption.COPY_ATTRIBUTES);
            }
            config.save();
            Sydaza.LOGGER.info(
                    "[config] {} migrated to the 1.1.0 names ({} entries); the original is kept in {}",
                    file.getFileName(), moved, backup.getFileName());
        } catch (Exception e) {
            Sydaza.LOGGER.error("[config] could not migrate {} to the 1.1.0 names: "
                    + "the old [prospector_levels] and [mycilian_colony] values, if any, will be reset "
                    + "by NeoForge (a copy is kept in its .bak file)", file, e);
        }
    }
}
