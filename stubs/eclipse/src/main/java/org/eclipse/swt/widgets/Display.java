// Stands in for SWT's Display: the display thread, which runs the runnables given to syncExec and asyncExec in turn.
package org.eclipse.swt.widgets;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.GCData;

public class Display extends Device {
    private volatile Thread thread;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(runnable -> {
        thread = new Thread(runnable, "display");
        thread.setDaemon(true);
        return thread;
    });

    /** No window system is opened. */
    @Override
    protected void create(DeviceData data) {
    }

    @Override
    protected void init() {
    }

    @Override
    public long internal_new_GC(GCData data) {
        throw new UnsupportedOperationException("no drawing without a window system");
    }

    @Override
    public void internal_dispose_GC(long handle, GCData data) {
    }

    public void asyncExec(Runnable runnable) {
        queue.execute(runnable);
    }

    /** Runs the runnable on the display thread and waits for it; an exception reaches the caller. */
    public void syncExec(Runnable runnable) {
        if (Thread.currentThread() == thread) {
            runnable.run();
            return;
        }
        try {
            queue.submit(runnable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw (Error) e.getCause();
        }
    }
}
