// Stands in for the IDE's Application: the core environment's application with invokeLater running on the Swing thread
// and modal progress tasks run.
package com.intellij.idea;

import com.intellij.mock.MockApplication;
import com.intellij.mock.MockComponentManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The core environment's application leaves invokeLater empty and skips modal progress tasks. This application takes
 * over its services, extension area and message bus, runs invokeLater on the Swing thread and runs modal tasks, as the
 * IDE does.
 */
final class HostApplication extends MockApplication {

    HostApplication(MockApplication original, Disposable parent) {
        super(parent);
        try {
            for (Field field : MockComponentManager.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, field.get(original));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        set(original.get());
        // MockApplication's constructor made its own empty area the root area; the taken-over one is.
        com.intellij.openapi.extensions.Extensions.setRootArea(getExtensionArea(), parent);
    }

    /** Runs a modal task's process at once under a progress indicator, as the IDE's progress dialog does. */
    @Override
    public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, boolean shouldShowModalWindow,
                                                       Project project, JComponent parentComponent, String cancelText) {
        ProgressManager.getInstance().runProcess(process, new EmptyProgressIndicator());
        return true;
    }

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, Condition expired) {
        SwingUtilities.invokeLater(() -> {
            if (!expired.value(null)) {
                runnable.run();
            }
        });
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state, Condition expired) {
        invokeLater(runnable, expired);
    }
}
