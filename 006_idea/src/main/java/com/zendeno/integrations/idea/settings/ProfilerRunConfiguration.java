/*
 * Plugs a profiler into the abstract profiling runner by supplying its settings object, settings
 * editor, launch command, host and port. buildCommand turns the runner state into a configuration
 * for the given SDK and hands it to the profiler service. The port lives in the shared
 * ProfilerContext: allocatePort reads it and applyPort writes it back. The host is a static
 * constant built once in the static initializer. The public static changed flag is read and
 * flipped by the settings editor.
 */
package com.zendeno.integrations.idea.settings;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.util.ProfilerContext;
import com.zendeno.integrations.idea.runner.AbstractProfilingRunner;
import com.zendeno.integrations.idea.runner.BaseRunSettings;

public class ProfilerRunConfiguration extends AbstractProfilingRunner<ProfilerRunnerState> {
    private final ProfilerContext context;

  public ProfilerRunConfiguration(ProfilerContext context) {
    this.context = context;
  }

  @Override
    public BaseRunSettings<?> createSettings() {
        return new ProfilerRunnerState();
    }

    @Override
    public SettingsEditor<ProfilerRunnerState> createSettingsEditor() {
        return new ProfilerSettingsEditor();
    }

    @Override
    public void checkSettings(RunnerSettings<ProfilerRunnerState> runnerSettings) throws RuntimeConfigurationException {

    }

    @Override
    public String buildCommand(Sdk sdk, ProfilerRunnerState profilerRunnerState, boolean remoteDebug, boolean performMake) {
      // createState builds a new ProfilerSettings for this SDK on every call, so no configuration
      // is reused between launches.
      return ProfilerService.getInstance().buildCommand(profilerRunnerState.createState(sdk).getConfiguration(), remoteDebug, performMake);
    }

    @Override
    protected String getHost(RunnerSettings<ProfilerRunnerState> runnerSettings) {
      return host;
    }

    @Override
    protected int allocatePort(RunnerSettings<ProfilerRunnerState> runnerSettings) {
        return context.getPort();
    }

    @Override
    protected void applyPort(int port) {
        context.setPort(port);
    }

    public static boolean changed;

    /**
     * Assigned exactly once, at the end of the static block below.
     */
    private static final String host;

    // Decodes the obfuscated string constant.
    static {
        // Each character is XORed with a key picked by its index mod 5 (34, 84, 97, 109, 62 for
        // positions 0 to 4, so index 7 uses 97), and the interned result becomes host.
        char[] data = "".toCharArray();
        for (int n = 0; n < data.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 62;
                    break;
            }
            data[n] = (char) (data[n] ^ key);
        }
        String str = new String(data);
        str = str.intern();
        host=str;
    }
}
