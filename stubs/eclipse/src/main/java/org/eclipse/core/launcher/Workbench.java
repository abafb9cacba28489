// Stands in for the Eclipse workbench: its display thread, one workbench window with its shell, and the progress service.
package org.eclipse.core.launcher;

import java.lang.reflect.InvocationTargetException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IProgressService;

public final class Workbench {
    public final Display display = new Display();
    public final IWorkbench workbench;
    final IWorkbenchWindow window;

    public Workbench(String title) {
        Shell shell = new Shell(title);
        IWorkbench[] self = new IWorkbench[1];
        window = Stand.in(IWorkbenchWindow.class, title, (method, args) -> {
            switch (method) {
                case "getShell": return shell;
                case "getWorkbench": return self[0];
                default: return Stand.NONE;
            }
        });
        // busyCursorWhile runs the runnable with a busy cursor; what it throws comes back wrapped, as from a modal context.
        IProgressService progressService = Stand.in(IProgressService.class, "progress service", (method, args) -> {
            // The fork and cancelable arguments of run are ignored: the runnable always runs on
            // the calling thread, where Eclipse runs it in another thread when fork is true.
            if (!method.equals("busyCursorWhile") && !method.equals("run")) return Stand.NONE;
            IRunnableWithProgress runnable = (IRunnableWithProgress) args[args.length - 1];
            try {
                runnable.run(new NullProgressMonitor());
            } catch (RuntimeException | Error e) {
                throw new InvocationTargetException(e);
            }
            return null;
        });
        self[0] = workbench = Stand.in(IWorkbench.class, "workbench", (method, args) -> {
            switch (method) {
                case "getDisplay": return display;
                case "getWorkbenchWindows": return new IWorkbenchWindow[] {window};
                case "getActiveWorkbenchWindow": return window;
                case "getProgressService": return progressService;
                default: return Stand.NONE;
            }
        });
    }
}
