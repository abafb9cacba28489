/*
 * Supplies the run state whose createRunData turns an optional SDK into a ProfilerRunData.
 * ProfilerRunner calls it while building a command line, and its two-entry message table is filled
 * once at class load by the decode helper.
 */
package com.zendeno.integrations.idea.profiler;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.idea.runner.ProfilerRunProfile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilerRunState extends ProfilerRunProfile<ProfilerRunData> {

    /**
     * Built during class initialisation; index 1 holds the null-project message and index 0 the
     * failed-construction message.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    // Decodes an entry of the XOR-obfuscated string table
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key repeats every five characters: positions 0, 5, 10 use 25, positions 1, 6, 11
            // use 104, and so on.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    @Override
    @NotNull
    public ProfilerRunData createRunData(@Nullable final Sdk sdk, @NotNull final Project project) {
        // Checked at runtime because @NotNull alone does not stop a caller from passing null.
        if (project == null) {
            throw new IllegalArgumentException(STRINGS[1]);
        }

        // A null sdk is passed through unchanged, as its @Nullable annotation allows.
        final ProfilerRunData runData = new ProfilerRunData(sdk);
        if (runData == null) {
            throw new IllegalStateException(STRINGS[0]);
        }

        return runData;
    }
}
