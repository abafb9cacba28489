package com.zendeno.integrations.eclipse.bundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

/**
 * Profile mode of Java application launch configurations: ZendeNo is told about the session, then
 * the configuration is run with the agent added.
 */
public class ProfileLaunchDelegate extends JavaLaunchDelegate {

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        LaunchConfigSession session = ProfilingSession.createLaunchSession(this, configuration, false);
        if (session.launchProfiling())
            super.launch(session.configureAgent(configuration), ILaunchManager.RUN_MODE, launch, monitor);
    }
}
