// Stand-in for Minecraft 1.21.1's NormalNoise: plain, only its parameter record.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;

/**
 * Only the parameter record exists here; the game's class also builds and samples noise from these
 * parameters.
 */
public class NormalNoise {
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public NoiseParameters(int firstOctave, double firstAmplitude, double... amplitudes) {
            this(firstOctave, concat(firstAmplitude, amplitudes));
        }

        private static List<Double> concat(double first, double[] rest) {
            java.util.ArrayList<Double> all = new java.util.ArrayList<>();
            all.add(first);
            for (double d : rest) all.add(d);
            return List.copyOf(all);
        }
    }
}
