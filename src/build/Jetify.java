/*
 * Runs the jetifier on one jar: it loads the jetifier's default config, builds a Processor from it
 * and writes the rewritten copy of the first argument's file to the second argument's path.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Rewrites a library jar built on the support library to the androidx names, with the jetifier's
 * own default mapping (as the Android Gradle plugin's jetifier does): java Jetify.java <in> <out>.
 * The emojicon library (1.3.1, the only one served) is such a jar, and its fragments are the
 * chat's emoji panel.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        // Both arguments are required; a missing one throws ArrayIndexOutOfBoundsException here,
        // after the processor is built and before any file is read.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
