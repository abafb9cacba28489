/*
 * Connects the profiler to the IDE run machinery: it creates ProfilerRunState profiles, hands out
 * a ProfilerSettingsEditor for them, and gives the AgentParametersPatcher base its host, port and
 * command line. The port comes from the AgentTypeResolver given at construction, applied to the
 * settings' data, while the host is a fixed table entry. For a command line it asks the state for
 * a ProfilerRunData and passes that data's settings, with the debug and coverage flags, to the
 * shared ProfilerService instance.
 */
package com.zendeno.integrations.idea.profiler;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.support.AgentTypeResolver;
import com.zendeno.integrations.idea.runner.AgentParametersPatcher;
import com.zendeno.integrations.idea.runner.ProfilerRunProfile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfilerRunner extends AgentParametersPatcher<ProfilerRunState> {
    /**
     * Set once by the constructor and read only in getPort, so a null resolver fails there rather
     * than at construction.
     */
    private final AgentTypeResolver agentResolver;

    /**
     * Entry 0 is the value getHost returns; entries 1 and 2 are the null-project messages.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode("")
    };

    // Decodes an entry of the XOR-obfuscated string table
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Same five-position rotating XOR as the other classes but with its own keys, so the
            // tables are not interchangeable.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ProfilerRunner(final AgentTypeResolver agentResolver) {
        this.agentResolver = agentResolver;
    }

    @Override
    public ProfilerRunProfile<?> createRunProfile() {
        // Each call returns a new, independent state.
        return new ProfilerRunState();
    }

    @Override
    public SettingsEditor<ProfilerRunState> createConfigurationEditor(@NotNull Project project) {
        // Runtime guard, since @NotNull is only an annotation.
        if (project == null) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        return new ProfilerSettingsEditor(project);
    }

    @Override
    public void validateSettings(RunnerSettings<ProfilerRunState> settings) throws RuntimeConfigurationException {
    }

    @Override
    protected String getHost(RunnerSettings<ProfilerRunState> settings) {
        return STRINGS[0];
    }

    @Override
    protected int getPort(final RunnerSettings<ProfilerRunState> settings) {
        return agentResolver.resolvePort(settings.getData());
    }

    @Override
    public String buildCommandLine(@Nullable final Sdk sdk, @NotNull final Project project,
            final ProfilerRunState data, boolean debug, boolean coverage) {
        if (project == null) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        // createRunData also rejects a null project, but the check above fires first with this
        // class's own message.
        final ProfilerRunData runData = data.createRunData(sdk, project);
        return ProfilerService.getInstance().createCommandLine(runData.getSettings(), debug, coverage);
    }

    public static boolean guard = false;
}
