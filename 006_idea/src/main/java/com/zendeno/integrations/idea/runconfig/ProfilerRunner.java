/*
 * Connects the profiler run configuration to the abstract profiling runner: it creates
 * ProfilerRunSettings and their ProfilerRunEditor, rejects settings whose JVM is not a Java home
 * candidate, and builds the command line from the settings' JVM path via ProfilerService. Ports
 * are read from and written to the ProfilerContext given at construction, and the host is a fixed
 * string. The public static guardFlag is also read and changed by the editor and settings classes.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.runner.AbstractProfilingRunner;
import com.zendeno.integrations.idea.runner.BaseRunSettings;
import com.zendeno.integrations.idea.util.MessageUtil;
import com.zendeno.integrations.idea.util.ProfilerContext;

/**
 * Profiling runner for a run on the JVM home given in its settings.
 */
public class ProfilerRunner extends AbstractProfilingRunner<ProfilerRunSettings> {

    /**
     * Port holder for this runner: allocatePort reads the port from it and applyPort writes one
     * back.
     */
    private final ProfilerContext context;

    public ProfilerRunner(ProfilerContext context) {
        this.context = context;
    }

    @Override
    public BaseRunSettings<?> createSettings() {
        return new ProfilerRunSettings();
    }

    @Override
    public SettingsEditor<ProfilerRunSettings> createSettingsEditor() {
        return new ProfilerRunEditor();
    }

    @Override
    public void checkConfiguration(RunnerSettings<ProfilerRunSettings> runSettings) throws RuntimeConfigurationException {
        // Only the stored JVM text is checked; the module SDK fallback in createJvmConfig is not
        // applied here.
        if (!ConfigUtil.isJavaHomeCandidate(runSettings.getData().JVM)) {
            throw new RuntimeConfigurationException(MessageUtil.getMessage(strings[1]));
        }
    }

    @Override
    public String getCommandLine(Sdk projectJdk, ProfilerRunSettings settings, boolean hasRemoteDebug, boolean sessionRestore) {
        // createJvmConfig may fill an empty JVM field as a side effect before the path is handed
        // on.
        return ProfilerService.getInstance().getCommandLine(
                settings.createJvmConfig(projectJdk).getPath(),
                hasRemoteDebug,
                sessionRestore
        );
    }

    /**
     * Shared mutable flag: ProfilerRunEditor raises it from resetEditorFrom when MessageUtil.guard
     * is nonzero, and while it is nonzero the editor's caption setters skip non-empty text and
     * findJavaHome stops after one module.
     */
    public static int guardFlag = 0;

    @Override
    protected String getHost(RunnerSettings<ProfilerRunSettings> runSettings) {
        // The same host string is returned whatever the settings hold.
        return strings[0];
    }

    @Override
    protected int allocatePort(RunnerSettings<ProfilerRunSettings> settings) {
        return context.getPort();
    }

    @Override
    protected void applyPort(int port) {
        context.setPort(port);
    }

    /**
     * Initialised after guardFlag in textual order; both entries are produced by decode when the
     * class loads.
     */
    private static final String[] strings = {
            decode(""),
            decode("")
    };

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        // Same positional scheme as the editor's decode but with its own five keys, so the two
        // classes' tables are not interchangeable.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
