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

    public void run(Boolean aBoolean) {
        if (aBoolean && ProjectFormValidator.validate(dialog.project, dialog.rootPanel)) {
            String name = dialog.project.getName();
            File[] runtimeClassRoots = dialog.toFiles(OrderEnumerator.orderEntries(dialog.project).getSourcePathsList());
            File[] runtimeClassPath = dialog.toFiles(OrderEnumerator.orderEntries(dialog.project).getPathsList());
            String dartSessionId = dialog.project.getLocationHash() + '#' + name;
            AttachProfilingRequest request = new AttachProfilingRequest(
                    dialog.attachCheckBox.isSelected(), name, runtimeClassRoots, runtimeClassPath, dartSessionId);
            ProfilerService service = ProfilerService.getInstance();
            service.startProfiling(request, new AttachSession(dialog.project));
        }
    }
}
