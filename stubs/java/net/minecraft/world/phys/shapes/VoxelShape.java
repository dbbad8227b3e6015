// Stand-in for Minecraft 1.21.1's VoxelShape: plain, a union of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }

    public VoxelShape optimize() {
        // Returns the shape unchanged, whereas Minecraft's optimize merges its boxes into fewer.
        return this;
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer action) {
        for (AABB b : boxes) action.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        AABB best = null;
        double bestD = Double.MAX_VALUE;
        Vec3 bestAt = null;
        for (AABB b : boxes) {
            AABB world = b.move(pos);
            // Minecraft returns null for a near-zero ray, tests a point just past the start, and
            // reports the side opposite the ray's main direction; this stub tests the start itself
            // and picks the nearest face.
            if (world.contains(from)) return new BlockHitResult(from, face(world, from, from, to), pos, true);
            java.util.Optional<Vec3> hit = world.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bestD) {
                best = world;
                bestD = hit.get().distanceToSqr(from);
                bestAt = hit.get();
            }
        }
        return best == null ? null : new BlockHitResult(bestAt, face(best, bestAt, from, to), pos, false);
    }

    // The face of box b nearest to the hit point, facing back toward the ray's start.
    private static Direction face(AABB b, Vec3 at, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        Direction best = Direction.UP;
        double bestGap = Double.MAX_VALUE;
        double[][] faces = {{Math.abs(at.x - b.minX), d.x > 0 ? 1 : 0}, {Math.abs(at.x - b.maxX), d.x < 0 ? 1 : 0},
                {Math.abs(at.y - b.minY), d.y > 0 ? 1 : 0}, {Math.abs(at.y - b.maxY), d.y < 0 ? 1 : 0},
                {Math.abs(at.z - b.minZ), d.z > 0 ? 1 : 0}, {Math.abs(at.z - b.maxZ), d.z < 0 ? 1 : 0}};
        Direction[] dirs = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            double gap = faces[i][0] - faces[i][1] * 1.0E-6;
            if (gap < bestGap) {
                bestGap = gap;
                best = dirs[i];
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
