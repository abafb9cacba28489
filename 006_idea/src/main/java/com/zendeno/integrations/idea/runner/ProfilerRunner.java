/*
 * A program runner that profiles Java run configurations. It accepts only its own executor id and
 * module profiles that are not remote configurations. It patches the JVM command line before
 * launch and registers each started process with ProfilerService. Every step that depends on the
 * configuration is handed to one of three RunnerExtension handlers chosen by resolveHandler:
 * creating settings, building the editor, validation, patching and building the profiling request.
 * doExecute runs the sequence in order: save documents, patch, start the process and attach the
 * proxy, then onProcessStarted, then show the run content.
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
import com.zendeno.integrations.idea.util.LicenseChecker;
import com.zendeno.integrations.idea.util.MessageUtil;
import com.zendeno.integrations.idea.util.ProfilerContext;
import com.zendeno.integrations.idea.util.RunProfileTypes;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilerRunner extends JavaPatchableProgramRunner<BaseRunSettings<?>> {

    /**
     * The three handlers are built once in the constructor and kept for the runner's lifetime.
     * resolveHandler returns one of these same instances for every call.
     */
    private final RunnerExtension<?> localHandler;
    private final RunnerExtension<?> attachHandler;
    private final RunnerExtension<?> remoteHandler;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    ProfilerRunner() {
        // The same context object is passed to the local and attach handlers, so anything they
        // keep in it is shared between them. The remote handler gets no context.
        ProfilerContext ctx = new ProfilerContext();
        localHandler = new com.zendeno.integrations.idea.settings.ProfilerRunConfiguration(ctx);
        attachHandler = new com.zendeno.integrations.idea.runconfig.AttachHandler(ctx);
        remoteHandler = new com.zendeno.integrations.idea.settings2.DebugFlags();
    }

    @Override
    @NotNull
    public String getRunnerId() {
        // The runner id is the same entry that canRun requires as the executor id, so this runner
        // answers only to the executor registered under that string.
        return STRINGS[1];
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // RemoteConfiguration instances are rejected here. Every other module profile is accepted
        // and later routed by resolveHandler.
        return executorId.equals(STRINGS[1]) && (profile instanceof ModuleRunProfile) &&
                !(profile instanceof RemoteConfiguration);
    }

    @Override
    public BaseRunSettings<?> createConfigurationData(ConfigurationInfoProvider settingsProvider) {
        return resolveHandler(settingsProvider.getConfiguration()).createSettings();
    }

    @Override
    public void patch(JavaParameters javaParameters, RunnerSettings settings, boolean beforeExecution)
            throws ExecutionException {
        // The license check runs before any handler sees the parameters. An unlicensed launch
        // therefore fails with a localized ExecutionException and the command line is left
        // unchanged.
        if (!LicenseChecker.isLicensed()) {
            throw new ExecutionException(MessageUtil.getMessage(STRINGS[4]));
        }
        resolveHandler(settings.getRunProfile()).patch(javaParameters, settings);
    }

    @Override
    public void checkConfiguration(RunnerSettings runnerSettings, ConfigurationPerRunnerSettings configurationPerRunnerSettings)
            throws RuntimeConfigurationException {
        resolveHandler(runnerSettings.getRunProfile()).checkConfiguration(runnerSettings);
    }

    @Override
    public void onProcessStarted(RunnerSettings settings, ExecutionResult result) {
        // The run profile is cast to RunConfiguration to reach its project. canRun only guarantees
        // a ModuleRunProfile, so this step needs the profile to also be a RunConfiguration.
        Project project = ((RunConfiguration)settings.getRunProfile()).getProject();
        AbstractProfilingRequest profilingRequest = resolveHandler(settings.getRunProfile()).createProfilingRequest(project, settings);
        // Each started process gets a new ProfilerRunSession around its own process handler, which
        // lets the service stop it later or check whether it has ended.
        ProfilerService.getInstance().startProfiling(profilingRequest, new ProfilerRunSession(project, result.getProcessHandler()));
    }

    @Override
    public AnAction[] createActions(ExecutionResult executionResult) {
        // The runner adds no toolbar actions of its own, so the action loop in doExecute has
        // nothing to add.
        return AnAction.EMPTY_ARRAY;
    }

    @Override
    public SettingsEditor<BaseRunSettings<?>> getSettingsEditor(Executor executor, RunConfiguration configuration) {
        // The handler's editor has a wildcard settings type, so it is cast to match the signature
        // this method must return.
        return (SettingsEditor<BaseRunSettings<?>>)resolveHandler(configuration).createSettingsEditor();
    }

    @Nullable
    @Override
    protected RunContentDescriptor doExecute(Project project, Executor executor, RunProfileState state,
                                             RunContentDescriptor contentToReuse, ExecutionEnvironment env) throws ExecutionException {
        int branchFlag = BaseRunSettings.branchFlag;
        // Unsaved editor changes are written to disk first, so the launched process runs against
        // the files the user sees.
        FileDocumentManager.getInstance().saveAllDocuments();
        ExecutionResult executionResult;
        if (state instanceof JavaCommandLine) {
            JavaCommandLine commandLine = (JavaCommandLine)state;
            // Patching comes before the proxy is created and the process starts, so the profiler's
            // JVM arguments are part of the command line the proxy and the launch use.
            patch(commandLine.getJavaParameters(), state.getRunnerSettings(), true);
            ProcessProxy proxy = ProcessProxyFactory.getInstance().createCommandLineProxy(commandLine);
            executionResult = state.execute(executor, this);
            // Either the proxy or the result may be null, and the proxy is attached to the process
            // handler only when both exist.
            if (proxy != null && executionResult != null) {
                proxy.attach(executionResult.getProcessHandler());
            }
            if (branchFlag != 0) {
                executionResult = state.execute(executor, this);
            }
        } else {
            executionResult = state.execute(executor, this);
        }
        // A null result means no process started. In that case no profiling session is registered
        // and null is returned instead of a content descriptor.
        if (executionResult != null) {
            // The profiling request is built from the environment's runner settings, not from
            // state.getRunnerSettings as the patch step used.
            onProcessStarted(env.getRunnerSettings(), executionResult);
            RunContentBuilder contentBuilder = new RunContentBuilder(project, this, executor);
            contentBuilder.setExecutionResult(executionResult);
            contentBuilder.setEnvironment(env);
            AnAction[] runnerActions = createActions(contentBuilder.getExecutionResult());
            for (AnAction action : runnerActions) {
                if (branchFlag != 0) {
                    break;
                }
                contentBuilder.addAction(action);
            }
            // showRunContent may reuse contentToReuse instead of opening a new tab.
            return contentBuilder.showRunContent(contentToReuse);
        }
        return null;
    }

    @NotNull
    private RunnerExtension<?> resolveHandler(RunProfile profile) {
        int branchFlag = BaseRunSettings.branchFlag;
        RunnerExtension<?> handler;
        // Remote is tested before attach, so a profile that matches both is handled as remote. A
        // profile that matches neither falls through to the local handler.
        if (RunProfileTypes.isRemoteProfile(profile) && branchFlag == 0) {
            handler = remoteHandler;
        } else if (RunProfileTypes.isAttachProfile(profile) && branchFlag == 0) {
            handler = attachHandler;
        } else {
            handler = localHandler;
        }
        return handler;
    }

}
