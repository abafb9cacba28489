/*
 * Runner settings whose createState builds a new ProfilerSettings for the given SDK on each call.
 */
package com.zendeno.integrations.idea.settings;

import com.intellij.openapi.projectRoots.Sdk;
import com.zendeno.integrations.idea.runner.BaseRunSettings;

import org.jetbrains.annotations.NotNull;

class ProfilerRunnerState extends BaseRunSettings<ProfilerSettings>{
  @NotNull
  @Override
  public ProfilerSettings createState(Sdk sdk) {
    return new ProfilerSettings(sdk);
  }
}
