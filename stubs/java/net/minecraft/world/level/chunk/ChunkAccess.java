// Stand-in for Minecraft 1.21.1's ChunkAccess: plain, a chunk's sections, block entities, biomes and structure records.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Supplier<Holder<Biome>> defaultBiome;
    private LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structuresRefences = new HashMap<>();
    private boolean unsaved;
    protected long inhabitedTime;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor, Supplier<Holder<Biome>> defaultBiome) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
        this.defaultBiome = defaultBiome;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        if (sections == null) {
            sections = new LevelChunkSection[levelHeightAccessor.getSectionsCount()];
            for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(defaultBiome);
        }
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return getSections()[index];
    }

    // The section holding y, or null when y is outside the build height (never allocates).
    @Nullable
    protected LevelChunkSection sectionAt(int y, boolean create) {
        if (isOutsideBuildHeight(y)) return null;
        if (sections == null && !create) return null;
        return getSection(getSectionIndex(y));
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection s = sectionAt(pos.getY(), false);
        return s == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : s.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    public abstract void setBlockEntity(BlockEntity blockEntity);

    public abstract void removeBlockEntity(BlockPos pos);

    public Set<BlockPos> getBlockEntitiesPos() {
        return Set.copyOf(blockEntities.keySet());
    }

    public abstract ChunkStatus getPersistedStatus();

    // Y of the highest block of the column (local x, z) that the heightmap type counts; one below the floor if none.
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Each call scans the sections from the top down, whereas the game reads a heightmap that
        // the chunk stores and updates; this stub stores no heightmaps, so the answer always
        // matches the blocks as they are at the moment of the call.
        if (sections != null) {
            for (int i = sections.length - 1; i >= 0; i--) {
                LevelChunkSection s = sections[i];
                if (s.hasOnlyAir()) continue;
                int base = getSectionYFromSectionIndex(i) << 4;
                for (int y = 15; y >= 0; y--) {
                    if (type.isOpaque().test(s.getBlockState(x & 15, y, z & 15))) return base + y;
                }
            }
        }
        return getMinBuildHeight() - 1;
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int minQ = getMinBuildHeight() >> 2;
        int maxQ = minQ + (getHeight() >> 2) - 1;
        int qy = Math.max(minQ, Math.min(maxQ, quartY));
        LevelChunkSection s = sectionAt(qy << 2, false);
        return s == null ? defaultBiome.get() : s.getNoiseBiome(quartX & 3, qy & 3, quartZ & 3);
    }

    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        LevelChunkSection[] all = getSections();
        for (int i = 0; i < all.length; i++) {
            int quartY = getSectionYFromSectionIndex(i) << 2;
            all[i].fillBiomesFromNoise(resolver, sampler, chunkPos.x << 2, quartY, chunkPos.z << 2);
        }
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return java.util.Collections.unmodifiableMap(structureStarts);
    }

    public LongSet getReferencesForStructure(Structure structure) {
        return structuresRefences.getOrDefault(structure, new LongOpenHashSet());
    }

    public void addReferenceForStructure(Structure structure, long chunkPos) {
        structuresRefences.computeIfAbsent(structure, k -> new LongOpenHashSet()).add(chunkPos);
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        return java.util.Collections.unmodifiableMap(structuresRefences);
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public long getInhabitedTime() {
        return inhabitedTime;
    }

    public void incrementInhabitedTime(long amount) {
        inhabitedTime += amount;
    }

    public void setInhabitedTime(long time) {
        inhabitedTime = time;
    }
}
