// Stands in for IntelliJ's Task.queue(), which kotlin-compiler's Task lacks: a modal task runs at once on the calling thread, a background one on a pooled thread.
@file:JvmName("TaskQueue")

package com.intellij.openapi.progress

import com.intellij.util.concurrency.AppExecutorUtil

fun Task.queue() {
    val work = Runnable {
        val indicator = EmptyProgressIndicator()
        ProgressManager.getInstance().runProcess({ run(indicator) }, indicator)
    }
    if (isModal) work.run() else AppExecutorUtil.getAppExecutorService().execute(work)
}
