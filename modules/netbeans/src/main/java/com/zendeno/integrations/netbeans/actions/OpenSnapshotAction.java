package com.zendeno.integrations.netbeans.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.openide.filesystems.FileChooserBuilder;

/**
 * "Open Snapshot in ZendeNo…", registered in the module's layer: opens the snapshot file the user
 * chooses in ZendeNo, through the runner of "Profile with ZendeNo".
 */
public final class OpenSnapshotAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        File snapshot = new FileChooserBuilder(OpenSnapshotAction.class).setTitle("Open Snapshot in ZendeNo").showOpenDialog();
        if (snapshot != null) ProfileProjectAction.RUNNER.loadSnapshot(snapshot);
    }
}
