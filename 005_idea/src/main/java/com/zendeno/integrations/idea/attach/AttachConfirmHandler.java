/*
 * Runs with the attach dialog's result. When the user confirmed and the dialog's form validates,
 * it builds an attach request from the project's name, source paths, runtime class path and
 * checkbox state, then starts profiling through the profiler service with a new AttachSession.
 */
package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.util.AsyncResult;
import com.zendeno.integrations.idea.base.ProfilerService;
import com.zendeno.integrations.idea.util.ProjectFormValidator;
import com.zendeno.integrations.protocol.AttachProfilingRequest;

import java.io.File;

class AttachConfirmHandler implements AsyncResult.Handler<Boolean> {

    final AttachDialog dialog;

    AttachConfirmHandler(AttachDialog dialog) {
        this.dialog = dialog;
    }

    public void run(Boolean confirmed) {
        // Because && short-circuits, validation runs only after a confirmation.
        if (confirmed && ProjectFormValidator.validate(dialog.project, dialog.rootPanel)) {
            String name = dialog.project.getName();
            File[] sourcePath = dialog.toFiles(OrderEnumerator.orderEntries(dialog.project).getSourcePathsList());
            File[] runtimeClassPath = dialog.toFiles(OrderEnumerator.orderEntries(dialog.project).getPathsList());
            // The key joins location hash and name with '#'; a hash abc and name demo give
            // abc#demo.
            String externalKey = dialog.project.getLocationHash() + '#' + name;
            AttachProfilingRequest request = new AttachProfilingRequest(
                    dialog.attachCheckBox.isSelected(), name, sourcePath, runtimeClassPath, externalKey);
            ProfilerService service = ProfilerService.getInstance();
            service.startProfiling(request, new AttachSession(dialog.project));
        }
    }
}
