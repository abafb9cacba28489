/*
 * Connects the profiler to run configurations by extending AgentParametersPatcher with
 * ProfilerRunSettings as its settings type. It creates fresh settings and their editor, and
 * rejects settings whose JVM path fails ConfigUtil.isJavaHomeCandidate. Agent arguments come from
 * resolving the settings to a Java home and passing its path to the ProfilerService singleton. The
 * host comes from a fixed string table, while the port is delegated to the AgentTypeResolver given
 * at construction.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.runner.AgentParametersPatcher;
import com.zendeno.integrations.idea.runner.ProfilerRunProfile;
import com.zendeno.integrations.idea.util.AgentTypeResolver;
import com.zendeno.integrations.idea.util.Localization;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfilerRunConfiguration extends AgentParametersPatcher<ProfilerRunSettings> {

  /**
   * Text table built once at class load through decode; validate uses entry 3 as a message key and
   * getHost returns entry 2 unchanged.
   */
  private static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode("")
  };

  private final AgentTypeResolver resolver;

  public ProfilerRunConfiguration(AgentTypeResolver resolver) {
    this.resolver = resolver;
  }

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Each char is XORed with a key chosen by its index modulo 5, so the keys repeat every five
      // characters; because XOR undoes itself, applying the function twice returns the input, and
      // the result is interned.
      switch (i % 5) {
        case 0:
          key = 21;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 120;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 62;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public ProfilerRunProfile<?> createRunProfile() {
    return new ProfilerRunSettings();
  }

  @Override
  public SettingsEditor<ProfilerRunSettings> createSettingsEditor(@NotNull Project project) {
    return new ProfilerSettingsEditor(project);
  }

  @Override
  public void validate(RunnerSettings<ProfilerRunSettings> settings) throws RuntimeConfigurationException {
    if (!ConfigUtil.isJavaHomeCandidate(settings.getData().JVM)) {
      throw new RuntimeConfigurationException(
          Localization.message(STRINGS[3]));
    }
  }

  @Override
  public String buildArgs(@Nullable Sdk jdk, @NotNull Project project,
                          ProfilerRunSettings settings, boolean async, boolean appendProfilerSettings) {
    // resolveProfile ignores jdk and may store a found module SDK path in settings.JVM, so
    // building arguments can change the settings.
    return ProfilerService.getInstance().getAgentParameters(
        settings.resolveProfile(jdk, project).getPath(), async, appendProfilerSettings);
  }

  @Override
  protected String getHost(RunnerSettings<ProfilerRunSettings> settings) {
    return STRINGS[2];
  }

  @Override
  protected int getPort(RunnerSettings<ProfilerRunSettings> settings) {
    return resolver.resolvePort(settings.getData());
  }
}
