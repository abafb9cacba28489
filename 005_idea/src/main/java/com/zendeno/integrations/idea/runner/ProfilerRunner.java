/*
 * Program runner that launches Java run configurations with the profiler attached and hands the
 * started process to the profiler service. Every call picks one of three handlers by classifying
 * the run profile: default first, then test, otherwise application. It delegates settings data,
 * the editor, validation, parameter patching and request creation to that handler. doExecute saves
 * open documents, patches the Java parameters before the process starts, attaches a process proxy,
 * and after a successful start creates the profiling request and session and shows the run
 * content. When the handler stores a port during patching, as AgentParametersPatcher does, patch
 * must come before onProcessStarted for the same settings.
 */
package com.zendeno.integrations.idea.runner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.JavaCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.JavaPatchableProgramRunner;
import com.intellij.execution.runners.ProcessProxy;
import com.intellij.execution.runners.ProcessProxyFactory;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.dialog.DefaultRunTypeHandler;
import com.zendeno.integrations.idea.testing.ProfilerRunConfiguration;
import com.zendeno.integrations.idea.util.AgentTypeResolver;
import com.zendeno.integrations.idea.util.Localizer;
import com.zendeno.integrations.idea.util.ProjectFormValidator;
import com.zendeno.integrations.idea.util.RunProfileClassifier;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilerRunner extends JavaPatchableProgramRunner<ProfilerRunProfile<?>> {

  private final RunTypeHandler<?> applicationHandler;
  private final RunTypeHandler<?> testHandler;
  private final RunTypeHandler<?> defaultHandler;

  ProfilerRunner() {
    // The handlers are built once per runner and reused for every launch; the application and test
    // handlers share one AgentTypeResolver instance.
    AgentTypeResolver agentTypeResolver = new AgentTypeResolver();
    applicationHandler = new com.zendeno.integrations.idea.application.ProfilerRunner(agentTypeResolver);
    testHandler = new ProfilerRunConfiguration(agentTypeResolver);
    defaultHandler = new DefaultRunTypeHandler();
  }

  @NotNull
  public String getRunnerId() {
    // Same table entry that canRun compares the executor id against, so the runner id and the
    // accepted executor id are equal.
    return strings[2];
  }

  /**
   * Accepts only the executor whose id equals strings[2], and only module-based profiles that are
   * not remote configurations.
   */
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile runProfile) {
    boolean result = false;
    if (executorId.equals(strings[2])) {
        if (runProfile instanceof ModuleRunProfile &&
        !(runProfile instanceof RemoteConfiguration)) {
      result = true;
    } }
    return result;
  }

  @Override
  public ProfilerRunProfile<?> createConfigurationData(ConfigurationInfoProvider configurationInfoProvider) {
    RunProfile configuration = configurationInfoProvider.getConfiguration();
    return selectHandler(configuration).createData();
  }

  public void patch(JavaParameters javaParameters, RunnerSettings runnerSettings, boolean beforeExecution) throws ExecutionException {
    Project project = ((RunConfiguration) runnerSettings.getRunProfile()).getProject();
    // A validation failure aborts the launch before any VM option is changed, with a localized
    // message looked up by strings[5].
    if (!ProjectFormValidator.validate(project, null)) {
      throw new ExecutionException(Localizer.getMessage(strings[5]));
    }

    selectHandler(runnerSettings.getRunProfile()).applyToParameters(javaParameters, runnerSettings);
  }

  public void checkConfiguration(RunnerSettings runnerSettings,
                                 ConfigurationPerRunnerSettings perRunnerSettings) throws RuntimeConfigurationException {
    RunProfile runProfile = runnerSettings.getRunProfile();
    RunTypeHandler<?> runTypeHandler = selectHandler(runProfile);
    runTypeHandler.checkConfiguration(runnerSettings);
  }

  /**
   * Builds the request from the already patched settings and wraps the process handler so the
   * service can stop and poll the process, then starts profiling.
   */
  public void onProcessStarted(RunnerSettings runnerSettings, ExecutionResult executionResult) {
    Project project = ((RunConfiguration) runnerSettings.getRunProfile()).getProject();
    AbstractProfilingRequest profilingRequest = selectHandler(runnerSettings.getRunProfile()).createProfilingRequest(project, runnerSettings);
    ProfilerService profilerService = ProfilerService.getInstance();
    ProcessStopSession profilingSession = new ProcessStopSession(project, executionResult.getProcessHandler());
    profilerService.startProfiling(profilingRequest, profilingSession);
  }


  /**
   * Returns no extra actions, so the loop in doExecute adds nothing to the run content.
   */
  public AnAction[] createActions(ExecutionResult executionResult) {
    return AnAction.EMPTY_ARRAY;
  }

  public SettingsEditor<ProfilerRunProfile<?>> getSettingsEditor(Executor executor, RunConfiguration runConfiguration) {
    RunTypeHandler<?> runTypeHandler = selectHandler(runConfiguration);
    // Unchecked cast: the handler's editor is assumed to edit ProfilerRunProfile data.
    return (SettingsEditor<ProfilerRunProfile<?>>) runTypeHandler.createSettingsEditor(runConfiguration.getProject());
  }

  @Nullable
  protected RunContentDescriptor doExecute(final Project project, final Executor executor, final RunProfileState state, final RunContentDescriptor contentToReuse, ExecutionEnvironment environment) throws ExecutionException {
    boolean toggle = ProfilerRunProfile.toggle;
    // Writes unsaved editor content to disk before the launch.
    FileDocumentManager.getInstance().saveAllDocuments();
    ExecutionResult executionResult;
    // Only Java command-line states can be patched; other states run unchanged and get no agent
    // options.
    if (state instanceof JavaCommandLine) {
      JavaParameters javaParameters = ((JavaCommandLine) state).getJavaParameters();
      RunnerSettings runnerSettings = state.getRunnerSettings();
      // Patching has to happen before execute, because the process is started from these
      // parameters.
      patch(javaParameters, runnerSettings, true);
      ProcessProxyFactory proxyFactory = ProcessProxyFactory.getInstance();
      // The proxy is created before execution and attached to the process handler only when both
      // the proxy and the result are non-null.
      ProcessProxy proxy = proxyFactory.createCommandLineProxy((JavaCommandLine) state);
      executionResult = state.execute(executor, this);
      if (proxy != null && executionResult != null) {
        proxy.attach(executionResult.getProcessHandler());
      }
    } else {
      executionResult = state.execute(executor, this);
    }
    RunContentDescriptor descriptor = null;
    // A null result means nothing started, so no profiling session is created and null is
    // returned.
    if (executionResult != null) {
      // Reads the runner settings from the environment rather than from the state used for
      // patching.
      onProcessStarted(environment.getRunnerSettings(), executionResult);
      RunContentBuilder contentBuilder = new RunContentBuilder(project, this, executor);
      contentBuilder.setExecutionResult(executionResult);
      contentBuilder.setEnvironment(environment);
      for (AnAction action : createActions(contentBuilder.getExecutionResult())) {
        if (toggle) {
          break;
        }
        contentBuilder.addAction(action);
      }
      // Shows the output in a new tab or reuses contentToReuse when one was given.
      descriptor = contentBuilder.showRunContent(contentToReuse);
    }
    return descriptor;
  }

  @NotNull
  private RunTypeHandler<?> selectHandler(RunProfile runProfile) {
    if (RunProfileClassifier.isDefaultProfile(runProfile)) {
      return defaultHandler;
    }
    if (RunProfileClassifier.isTestProfile(runProfile)) {
      return testHandler;
    }
    return applicationHandler;
  }

    /**
     * Text constants decoded once at class load, holding among others the runner id and the
     * message key for validation failures.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
