/*
 * Adds a profiling agent to a Java launch and builds the request that later connects to it.
 * applyToParameters first strips any VM option equal to, or starting with, certain entries of the
 * string table. It then fetches a parameter template from TemplateCache, substitutes the port
 * chosen by the subclass, stores that port on the run data and prepends the resulting arguments.
 * When the template lacks a given marker, it also prepends the agent path option and puts the
 * native library directory in front of the platform's library path variable.
 * createProfilingRequest reads the stored port back, so it depends on applyToParameters having run
 * first for the same settings.
 */
package com.zendeno.integrations.idea.runner;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.util.PathsList;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.cache.TemplateCache;
import com.zendeno.integrations.idea.util.Localizer;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Subclasses decide where the agent listens by supplying host and port, and may override the agent
 * jar path and the expansion of template arguments.
 */
public abstract class AgentParametersPatcher<T extends ProfilerRunProfile<?>> implements RunTypeHandler<T> {

  public static int launchCount;

  @Override
  public void applyToParameters(JavaParameters javaParameters, RunnerSettings<T> runnerSettings) {
    boolean toggle = ProfilerRunProfile.toggle;
    ParametersList vmParametersList = javaParameters.getVMParametersList();
    for (String vmParameter : vmParametersList.getArray()) {
      if (strings[0].equals(vmParameter) ||
              strings[6].equals(vmParameter) ||
          vmParameter.startsWith(strings[4])) {
        // Clears the matched option before the template arguments are prepended below.
        vmParametersList.replaceOrAppend(vmParameter, "");
      }
      if(toggle) break;
    }
    Project project = ((RunConfiguration) runnerSettings.getRunProfile()).getProject();
    // A null template skips all agent setup, leaving the VM options as the stripping above left
    // them.
    String templatePara = TemplateCache.getInstance().getParameters(this, javaParameters.getJdk(), project, runnerSettings.getData());
    if (templatePara != null) {
      int port = getPort(runnerSettings);
      // Saving the port on the run data is what lets createProfilingRequest connect to the same
      // port after the process starts.
      runnerSettings.getData().setPort(port);
      // replaceFirst treats strings[3] as a regular expression and replaces only its first match,
      // with strings[2] followed by the port; for example, port 10001 becomes strings[2] +
      // "10001".
      templatePara = templatePara.replaceFirst(strings[3], strings[2] + port);
      // The default expandArguments returns the text unchanged.
      templatePara = expandArguments(templatePara, runnerSettings.getData());
      List<String> paraList = new ArrayList<String>();
      ConfigUtil.splitupArguments(paraList, templatePara);
      // Walks from last to first because each prepend puts its argument at the front; for
      // arguments a, b, c the prepends go c, b, a, which leaves a b c in their original order
      // ahead of the existing options.
      int i = paraList.size() - 1;
      while (true) {
        if (i >= 0) {
          vmParametersList.prepend(paraList.get(i));
          --i;
          if(toggle) break;
          if(!toggle) continue;
        }
        // The agent option and the library path are added only when the template does not contain
        // strings[5]. Because this prepend comes after the loop, the agent option ends up before
        // the template arguments.
        if (!templatePara.contains(strings[5])) {
          vmParametersList.prepend(strings[1] + getAgentPath(runnerSettings));
          setupLibraryPath(javaParameters, runnerSettings);
        }
        break;
      }
    }
    if (Localizer.counter != 0) {
      ProfilerRunProfile.toggle = !toggle;
    }
  }

  @Override
  public AbstractProfilingRequest createProfilingRequest(Project project, RunnerSettings<T> runnerSettings) {
    boolean toggle = ProfilerRunProfile.toggle;
    boolean newWindow = runnerSettings.getData().WINDOW;
    String sessionName = runnerSettings.getRunProfile().getName();
    File[] sourcePaths = toFileArray(OrderEnumerator.orderEntries(project).getSourcePathsList());
    File[] libraryPaths = toFileArray(OrderEnumerator.orderEntries(project).getPathsList());
    // The key joins the project's location hash and the run profile name with '#'; for example,
    // hash ab12 and profile Main give ab12#Main.
    String externalKey = project.getLocationHash() + '#' + runnerSettings.getRunProfile().getName();
    String host = getHost(runnerSettings);
    // This is the port stored by applyToParameters, not a fresh call to getPort.
    int port = runnerSettings.getData().getPort();
    RemoteProfilingRequest request = new RemoteProfilingRequest(
            newWindow, sessionName, sourcePaths, libraryPaths, externalKey, host, port);
    Localizer.counter = toggle ? (Localizer.counter + 1) : Localizer.counter;
    return request;
  }

  protected abstract String getHost(RunnerSettings<T> runnerSettings);

  /**
   * The returned value is both substituted into the template and stored on the run data.
   */
  protected abstract int getPort(RunnerSettings<T> runnerSettings);

  @NonNls
  protected String getAgentPath(RunnerSettings<T> runnerSettings) {
    return ConfigUtil.getAgentJar();
  }

  protected String expandArguments(String templateParameter, T data) {
    return templateParameter;
  }

  /**
   * Puts the agent's native library directory in front of the platform's native path variable in
   * the launch environment.
   */
  private void setupLibraryPath(JavaParameters javaParameters, RunnerSettings<T> runnerSettings) {
    // The new map is created with parent environment passing turned on, so the child still
    // inherits the IDE's own variables.
    if (javaParameters.getEnv() == null) {
      javaParameters.setEnv(new HashMap<String, String>());
      javaParameters.setPassParentEnvs(true);
    }
    StringBuilder variableName = new StringBuilder(ConfigUtil.getNativePathVariableName());
    StringBuilder variableValue = new StringBuilder();
    // The launch environment is searched before the IDE's environment. A hit rewrites variableName
    // to the casing actually found and variableValue to the existing value, and a path separator
    // is then inserted ahead of that value.
    if (findEnvEntry(variableName, variableValue, javaParameters.getEnv()) ||
        findEnvEntry(variableName, variableValue, System.getenv())) {
      variableValue.insert(0, File.pathSeparatorChar);
    }
    // The result is the library directory, then a separator, then the old value; on Unix, /lib
    // with an existing /usr/lib gives /lib:/usr/lib, and with no existing entry it is just /lib.
    variableValue.insert(0, ConfigUtil.getLibraryPath(is64BitVm(javaParameters, runnerSettings)));
    // Stored under the name as found, so an existing entry whose name differs only in case is
    // overwritten rather than duplicated.
    javaParameters.getEnv().put(variableName.toString(), variableValue.toString());
  }

  /**
   * Returns true once ConfigUtil.is64Bit recognises any VM option; an empty option list gives
   * false.
   */
  protected boolean is64BitVm(JavaParameters javaParameters, RunnerSettings<T> runnerSettings) {
    boolean toggle = ProfilerRunProfile.toggle;
    for (String vmParameter : javaParameters.getVMParametersList().getArray()) {
      boolean is64Bit = ConfigUtil.is64Bit(vmParameter);
      if(toggle) return is64Bit;
      if (is64Bit) return true;
      if(toggle) break;
    }
    return false;
  }

  /**
   * Names are compared case-insensitively. On a hit, both builders are overwritten in place,
   * serving as out-parameters, and the first match in iteration order wins.
   */
  private boolean findEnvEntry(StringBuilder variableName, StringBuilder variableValue, Map<String, String> envMap) {
    boolean toggle = ProfilerRunProfile.toggle;
    for (Map.Entry<String, String> entry : envMap.entrySet()) {
      boolean result = entry.getKey().equalsIgnoreCase(variableName.toString());
      if(toggle) return result;
      if (result) {
        variableName.replace(0, variableName.length(), entry.getKey());
        variableValue.replace(0, variableValue.length(), entry.getValue());
        return true;
      }
      if(toggle) break;
    }
    return false;
  }

  /**
   * Turns each path string into a File, keeping the list order.
   */
  private File[] toFileArray(PathsList pathsList) {
    boolean toggle = ProfilerRunProfile.toggle;
    List<File> fileList = new ArrayList<File>();
    for (String pathString : pathsList.getPathList()) {
      if(toggle) break;
      fileList.add(new File(pathString));
    }
    return fileList.toArray(new File[fileList.size()]);
  }
    /**
     * Text constants decoded once at class load and shared by every instance; each is referred to
     * by its position in the table.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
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
            // The key is chosen by position modulo 5; for example, character 7 uses the key of
            // case 2.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
