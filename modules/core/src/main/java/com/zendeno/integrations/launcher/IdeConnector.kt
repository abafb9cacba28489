/*
 * Connects an IDE to a ZendeNo process over a loopback socket and runs the ZendeNo helper that
 * computes JVM agent arguments. On the first connect it picks a free port, launches ZendeNo with
 * that port, and a background thread accepts the single incoming connection, sends Capabilities
 * and the profiling command, then runs readLoop. readLoop sends each incoming command either to a
 * constructor callback or to a per-request data handler keyed by requestId, which sendDataRequest
 * registers before writing. The socket, the serializer and the pending data handlers are shared
 * between callers and the read thread, and resetConnection clears all three together.
 * executablePath must be set first, because launching, the choice of serializer and the helper
 * lookup all derive from it.
 */
package com.zendeno.integrations.launcher

import com.zendeno.integrations.platform.PlatformUtil
import com.zendeno.integrations.handlers.BytecodeNavigator
import com.zendeno.integrations.handlers.CanceledListener
import com.zendeno.integrations.handlers.CleanupHandler
import com.zendeno.integrations.handlers.ErrorHandler
import com.zendeno.integrations.handlers.NavigationHandler
import com.zendeno.integrations.commands.AbstractProfilingCommand
import com.zendeno.integrations.commands.CancelCommand
import com.zendeno.integrations.commands.Capabilities
import com.zendeno.integrations.commands.CleanupCommand
import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.ConnectedCommand
import com.zendeno.integrations.commands.CreateHprofSessionCommand
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.DataCommand.ErrorDataCommand
import com.zendeno.integrations.commands.DataRequestCommand
import com.zendeno.integrations.commands.DisconnectedCommand
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.commands.NeedsWindowActivation
import com.zendeno.integrations.commands.PidCommand
import com.zendeno.integrations.commands.ShowErrorCommand
import com.zendeno.integrations.commands.ShowIDECommand
import com.zendeno.integrations.commands.ShutdownCommand
import com.zendeno.integrations.commands.SwitchToSnapshotCommand
import com.zendeno.integrations.commands.SyncRecordingsCommand
import com.zendeno.integrations.protocol.LegacyIDESerializer
import com.zendeno.integrations.util.NativeWindows
import com.zendeno.integrations.util.currentProcessId
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Only errorHandler is required. A null navigationHandler or bytecodeNavigator makes navigation
 * count as success, and whether navigationHandler, bytecodeNavigator and defaultDataHandler are
 * null is reported to ZendeNo in Capabilities.
 */
class IdeConnector
@JvmOverloads
constructor(
        val errorHandler: ErrorHandler,
        val navigationHandler: NavigationHandler? = null,
        val bytecodeNavigator: BytecodeNavigator? = null,
        val canceledListener: CanceledListener? = null,
        val showIdeHandler: ((String) -> Unit)? = null,
        val connectedHandler: ((String) -> Unit)? = null,
        val disconnectedHandler: ((String) -> Unit)? = null,
        val shutdownHandler: (() -> Unit)? = null,
        val defaultDataHandler: ((DataCommand<*>) -> Unit)? = null,
        val syncRecordingsHandler: ((SyncRecordingsCommand) -> Unit)? = null,
        val switchSnapshotHandler: ((String) -> Unit)? = null,
        val hprofSessionHandler: ((CreateHprofSessionCommand) -> Unit)? = null,
) {

  var executablePath: String? = null
    set(value) {
      // On macOS a bundle directory is resolved to its launch script. Example: a directory
      // containing Contents/Resources/app/bin/macos/zendeno.sh becomes that script's absolute
      // path.
      val adjusted = value?.let { if (PlatformUtil.isMacOS()) macosExecutablePath(it) else it }
      field = adjusted
      // installInfo is rebuilt on every assignment, including null, and initSerializer reads it to
      // choose between LegacyIDESerializer and ZendeNoConnection.
      installInfo = ZendeNoInstallInfo(adjusted)
    }

  var installInfo: ZendeNoInstallInfo = ZendeNoInstallInfo(null)
    private set

  // An entry leaves the map when its reply arrives in readLoop, when its write fails, when a later
  // request reuses its requestId, or when resetConnection answers it with an error.
  var dataHandlers: MutableMap<Int, (DataCommand<*>) -> Unit> =
      Collections.synchronizedMap(HashMap<Int, (DataCommand<*>) -> Unit>())
  private val cleanupHandlers: MutableList<CleanupHandler> = Collections.synchronizedList(ArrayList<CleanupHandler>())
  // Written only while holding the instance lock, in acceptConnection and in resetConnection;
  // other methods read it under the same lock.
  private var socket: Socket? = null
  // The thread running readLoop, which must not wait for a reply it would have to read itself.
  @Volatile private var readThread: Thread? = null
  // Replaced by initSerializer on each launch and after each reset; requireSerializer throws until
  // the first launch has run.
  @Volatile private var serializer: AgentConnection? = null
  // Stays 0 until ZendeNo sends a PidCommand, and is passed to
  // NativeWindows.allowForegroundWindow.
  private var pid: Int = 0
  // Data handlers and error replies run here rather than on the read thread, so a slow or blocking
  // handler does not stop further commands from being read.
  private val executor: ExecutorService = Executors.newCachedThreadPool()

  fun addCleanupHandler(cleanupHandler: CleanupHandler) {
    cleanupHandlers.add(cleanupHandler)
  }

  // The first attempt allows a single retry; initAndSend passes retry=false to the second attempt.
  fun connect(command: AbstractProfilingCommand): Boolean = connectImpl(command, true)

  // Blocks the caller until the reply has been read and its handler has run on the executor. The
  // receiver is then invoked on the caller's thread. A request that can no longer be answered gets
  // an ErrorDataCommand as its reply. Called on the read thread, it waits for nothing and the
  // receiver runs on the executor.
  fun requestData(command: DataRequestCommand, receiver: (DataCommand<*>) -> Unit): Boolean {
    // Waiting here would never end, because only this thread reads the reply that would release
    // the latch.
    if (Thread.currentThread() === readThread) {
      return sendDataRequest(command, receiver)
    }
    // The latch is released by the reply or by an error reply from resetConnection; a request that
    // fails to write leaves it untouched and returns false.
    val latch = CountDownLatch(1)
    val resultRef = java.util.concurrent.atomic.AtomicReference<DataCommand<*>?>(null)
    val sent =
        sendDataRequest(command) { result ->
          resultRef.set(result)
          latch.countDown()
        }
    return if (sent) {
      latch.await()
      resultRef.get()?.let(receiver)
      true
    } else {
      false
    }
  }

  // Returns false without a socket. With a null function, no handler is registered, and the reply
  // then goes to defaultDataHandler in readLoop.
  fun sendDataRequest(command: DataRequestCommand, function: ((DataCommand<*>) -> Unit)? = null): Boolean {
    val currentSocket = synchronized(this) { socket }
    return if (currentSocket != null) {
      try {
        if (function != null) {
          // The handler is registered before writing so a fast reply can find it. A second request
          // with the same requestId replaces the earlier handler, which is answered with an error.
          dataHandlers.put(command.requestId, function)?.let { unanswered(command.requestId, it) }
        }
        writeCommand(command)
        true
      } catch (t: Throwable) {
        // On a failed write the registration is removed and the function is never called; the
        // caller sees only false.
        dataHandlers.remove(command.requestId)
        false
      }
    } else {
      false
    }
  }

  // Writes without waiting. Any failure, including a serializer that was never initialized, is
  // dropped and only printed under zendeno.debugIde.
  fun send(command: Command) {
    try {
      writeCommand(command)
    } catch (t: Throwable) {
      logIfDebug(t)
    }
  }

  private fun writeCommand(command: Command) {
    // Commands annotated with NeedsWindowActivation first let the ZendeNo process (pid from
    // PidCommand) take the foreground.
    if (command.javaClass.isAnnotationPresent(NeedsWindowActivation::class.java)) {
      bringToForeground()
    }
    requireSerializer().writeCommand(command)
  }

  fun vmArgumentsFor(javaHome: String): String? {
    // On macOS the agent argument is built from the install directory without running the helper;
    // elsewhere the helper gets the mode "local", the Java home and two "false" flags.
    return if (PlatformUtil.isMacOS()) macAgentArgument()
    else queryVmArguments(listOf("local", javaHome, "false", "false"))
  }

  private fun macAgentArgument(): String? {
    val exePath = executablePath
    if (executableExists() && exePath != null) {
      var execDir: File? = File(exePath).parentFile

      // Example: /A/bin/macos/zendeno.sh keeps /A/bin/macos, while /A/bin/zendeno.sh yields
      // /A/bin/macos.
      if (execDir != null && "macos" != execDir.name) {
        execDir = File(execDir, "macos")
      }

      if (execDir != null) {
        // The escaped ${PARAM} stays literally in the result, and the whole argument is quoted
        // when the path contains a space.
        var arg = "-agentpath:" + execDir.absolutePath + "/libjprofilerti.jnilib=\${PARAM}"
        if (arg.contains(" ")) {
          arg = "\"" + arg + "\""
        }
        return arg
      }
    }
    return null
  }

  fun remoteVmArguments(
          os: String,
          vendor: String,
          version: String,
          is64Bit: Boolean,
          isWindows: Boolean,
  ): String? {
    // Positional order: mode, os, vendor, version, 64-bit flag, Windows flag, then two fixed
    // "false" flags.
    return queryVmArguments(
            listOf("remote", os, vendor, version, if (is64Bit) "true" else "false", if (isWindows) "true" else "false", "false", "false")
    )
  }

  private fun queryVmArguments(args: List<String>): String? {
    val exePath = executablePath
    // A null executablePath gives a null helper path; executableExists then reports the missing
    // executable.
    val argsExe = helperExecutablePath(exePath)

    if (!executableExists() || argsExe == null) {
      return null
    }

    val process: Process? =
            startProcess(argsExe, args, "ZendeNo VM parameters helper")

    if (process == null) {
      return null
    }

    val output: MutableList<String> = ArrayList<String>()
    val error: MutableList<String> = ArrayList<String>()
    // Both pipes are drained on their own threads while waiting, so neither can fill up and block
    // the helper.
    val errorThread = readLinesAsync(error, process.errorStream)
    val inputThread = readLinesAsync(output, process.inputStream)

    try {
      process.waitFor()
      inputThread.join()
      errorThread.join()
    } catch (e: InterruptedException) {
      // The interrupt flag is restored so the caller can still see it.
      Thread.currentThread().interrupt()
      return null
    }

    // The error text lists stdout and then stderr, each block preceded by a blank line when it is
    // non-empty.
    if (process.exitValue() != 0) {
      val buf = StringBuffer()
      buf.append("An error occurred when trying to obtain information about the selected JVM:\n")
      appendLines(output, buf)
      appendLines(error, buf)
      showError(buf.toString(), null)
      return null
    }

    var vmArgs: String? = null
    // Only the first matching line counts. Example: "VMARGS: -agentpath:/x" yields
    // "-agentpath:/x".
    for (out in output) {
      if (out.startsWith(VMARGS_PREFIX)) {
        vmArgs = out.substring(VMARGS_PREFIX.length)
        break
      }
    }

    // A zero exit code without a VMARGS line is still reported as an error and gives null.
    if (vmArgs == null) {
      showError("Error when reading output of ZendeNo VM parameters helper", Exception())
    }

    return vmArgs
  }

  private fun helperExecutablePath(exePath: String?): String? {
    if (exePath == null) {
      return null
    }

    // Whitespace and control characters are trimmed, and the check ignores case, so " Z.EXE"
    // counts as .exe.
    val isExe = exePath.trim { it <= ' ' }.lowercase().endsWith(".exe")

    val ext = if (isExe) ".exe" else ""

    val execDir = File(exePath).parentFile
    // On macOS the helper sits one level above the script's directory. Example: for
    // /A/bin/macos/zendeno.sh, /A/bin/helper/arguments is tried, then /A/bin/arguments.
    val helperDir = if (PlatformUtil.isMacOS()) execDir?.parentFile else execDir

    var argsExe = File(File(helperDir, HELPER_DIR_NAME), ARGUMENTS_NAME + ext)
    if (!argsExe.isFile) {
      argsExe = File(helperDir, ARGUMENTS_NAME + ext)
    }

    // Returns the fallback path even if neither file exists; startProcess then reports the failure
    // to start.
    return argsExe.path
  }

  private fun appendLines(lines: List<String>, buf: StringBuffer) {
    if (lines.isNotEmpty()) {
      buf.append('\n')
      for (line in lines) {
        buf.append(line)
        buf.append('\n')
      }
    }
  }

  private fun readLinesAsync(target: MutableList<String>?, stream: InputStream): Thread {
    val thread =
        Thread(
            Runnable {
              try {
                // With a null target, the lines are read and discarded just to keep the stream
                // drained.
                BufferedReader(InputStreamReader(stream)).forEachLine { target?.add(it) }
              } catch (ignored: IOException) {}
            })
    thread.start()
    return thread
  }

  // On the first connect this launches ZendeNo and returns true before any connection exists.
  // Later failures are reported only through errorHandler.
  @Synchronized
  private fun connectImpl(command: AbstractProfilingCommand, retry: Boolean): Boolean {
    val currentSocket = socket
    if (currentSocket == null) {
      // Connections use the primary range; nextPort draws from the fallback range.
      val port = findPort(false)
      if (port == -1) {
        showError("Could not find an unused local port", Exception())
        return false
      }
      // launchZendeNo also installs the serializer that the background thread needs for the
      // handshake.
      if (!launchZendeNo(port)) {
        return false
      }
      connectInBackground(command, retry, port)
    } else {
      // With an open connection the command is written directly on the caller's thread while it
      // holds the instance lock.
      bringToForeground()
      initAndSend(command, currentSocket, retry)
    }
    return true
  }

  private fun bringToForeground() {
    NativeWindows.allowForegroundWindow(pid, enabledCheck)
  }

  private fun connectInBackground(command: AbstractProfilingCommand, retry: Boolean, port: Int) {
    // This thread owns one connection for its whole life: accept, handshake, send, then readLoop
    // until a read fails.
    Thread(
        Runnable {
          try {
            val acceptedSocket = acceptConnection(port)
            if (acceptedSocket != null) {
              try {
                val capabilities =
                    Capabilities(
                        currentProcessId(),
                        navigationHandler != null,
                        bytecodeNavigator != null,
                        defaultDataHandler != null)
                // Capabilities tell ZendeNo which callbacks this side provides.
                if (requireSerializer().initFromIDE(acceptedSocket, capabilities) &&
                    initAndSend(command, acceptedSocket, retry)) {
                  // readLoop returns only when reading throws.
                  readLoop()
                }
              } catch (e: Exception) {
                showError("Could not connect to ZendeNo", e)
              } finally {
                // Resetting with this specific socket leaves alone a newer connection that a retry
                // may already have opened.
                resetConnection(acceptedSocket)
              }
            }
          } catch (t: Throwable) {
            logIfDebug(t)
          }
        })
        .start()
  }

  // Each failure is reported through showError, so callers only return null or false.
  private fun executableExists(): Boolean {
    val exePath = executablePath
    if (exePath == null) {
      showError("ZendeNo executable is null", NullPointerException())
      return false
    } else if (!File(exePath).exists()) {
      showError("ZendeNo executable not found.", FileNotFoundException(exePath))
      return false
    }
    return true
  }

  private fun startProcess(executable: String, args: List<String>, description: String): Process? {
    val commandList: MutableList<String> = ArrayList<String>()
    // Only .exe files run directly. Anything else runs through /bin/sh, e.g. ["/bin/sh",
    // "/A/zendeno.sh", args...], with the executable's directory as the working directory.
    if (executable.endsWith(".exe")) {
      commandList.add(executable)
    } else {
      if (!File(SHELL_PATH).exists()) {
        showError("Shell executable not found.", FileNotFoundException(SHELL_PATH))
        return null
      }
      commandList.add(SHELL_PATH)
      commandList.add(executable)
    }
    commandList.addAll(args)
    val executableFile = File(executable)
    val workingDirectory = executableFile.parentFile

    try {
      return Runtime.getRuntime()
          .exec(commandList.toTypedArray<String>(), null, workingDirectory)
    } catch (e: IOException) {
      showError("Could not start $description", e)
      return null
    }
  }

  private fun initSerializer() {
    // The choice depends on installInfo at the moment of the call, so a later change to
    // executablePath affects only the next launch or reset.
    serializer = if (installInfo.isBeforeVersion9_9()) LegacyIDESerializer() else ZendeNoConnection()
  }

  private fun requireSerializer(): AgentConnection =
      serializer ?: throw IllegalStateException("IDE serializer is not initialized yet")

  private fun launchZendeNo(port: Int): Boolean {
    val exePath = executablePath
    if (!executableExists() || exePath == null) {
      return false
    } else {
      // The launch arguments come from the serializer, so it must be installed before they are
      // built.
      initSerializer()
      var additionalArgs: List<String> = emptyList()
      // Setting -Dzendeno.debug=true (except on macOS) adds a JDWP listener on port 1044 to the
      // launched ZendeNo.
      if (!PlatformUtil.isMacOS() &&
          java.lang.Boolean.getBoolean("zendeno.debug")) {
        additionalArgs =
            listOf<String>(
                "-J-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=1044")
      }
      val process =
          startProcess(
              exePath,
              requireSerializer().getZendeNoArguments(port) + additionalArgs,
              "ZendeNo")
      if (process != null) {
        // ZendeNo's output is discarded but drained, so a full pipe cannot block it.
        readLinesAsync(null, process.inputStream)
        readLinesAsync(null, process.errorStream)
        return true
      } else {
        return false
      }
    }
  }

  private fun acceptConnection(port: Int): Socket? {
    val serverSocket: ServerSocket
    try {
      // Listens on loopback only, with a backlog of 50, and accepts a single connection; the
      // listening socket is then closed.
      serverSocket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    } catch (e: IOException) {
      showError("Could not create server socket on port $port", e)
      return null
    }

    try {
      // Blocks until ZendeNo connects. The socket is published under the lock before returning, so
      // connectImpl and sendDataRequest can see it.
      val acceptedSocket = serverSocket.accept()
      synchronized(this) { socket = acceptedSocket }
      return acceptedSocket
    } catch (e: IOException) {
      showError("Error accepting socket", e)
      return null
    } finally {
      try {
        serverSocket.close()
      } catch (ignored: IOException) {
      }
    }
  }

  // On a write failure with retry set, the socket is dropped and connectImpl runs once more with
  // retry off. That launches a new ZendeNo, and a second failure is reported. The result is
  // false even when a retry was started.
  private fun initAndSend(command: AbstractProfilingCommand, socket: Socket, retry: Boolean): Boolean {
    try {
      writeCommand(command)
      return true
    } catch (e: Exception) {
      logIfDebug(e)
      // Only this socket is reset; connectImpl is reentrant here because its lock is already held
      // on the caller-thread path.
      resetConnection(socket)
      if (retry) {
        connectImpl(command, false)
      } else {
        showError("Could not connect to ZendeNo", e)
      }
      return false
    }
  }

  @Synchronized
  private fun resetConnection(expectedSocket: Socket? = null) {
    // Example: a background thread ending with an old socket after a retry has installed a new one
    // finds currentSocket !== expectedSocket and changes nothing.
    val currentSocket = socket
    // A null expectedSocket resets unconditionally. Otherwise the reset happens only if that
    // socket is still current. After a reset a fresh serializer is installed and pending request
    // handlers are answered with an error.
    if (currentSocket != null && (expectedSocket == null || currentSocket === expectedSocket)) {
      try {
        currentSocket.close()
      } catch (ignored: Throwable) {
      }
      socket = null
      initSerializer()
      // Copying and clearing under the map's own lock means each pending handler is either
      // answered here or is still registered for the next connection, never both.
      val pending = synchronized(dataHandlers) { HashMap(dataHandlers).also { dataHandlers.clear() } }
      pending.forEach { (requestId, handler) -> unanswered(requestId, handler) }
    }
  }

  private fun unanswered(requestId: Int, handler: (DataCommand<*>) -> Unit) {
    // The error reply carries the original requestId, so a waiting requestData latch is released.
    executor.execute(CommandRunnable(handler, ErrorDataCommand(null, requestId, "ZendeNo did not answer the request.")))
  }

  private fun readLoop() {
    // Set anew for each connection, so requestData knows which thread must not wait.
    readThread = Thread.currentThread()
    try {
      while (true) {
        // A command of any other type matches no branch and is skipped; an exception from
        // readCommand ends the loop.
        when (val command = requireSerializer().readCommand()) {
          is ShowIDECommand -> showIde(command)
          is NavigationCommand -> {
            val navigated = if (command.isBytecode) navigateBytecode(command) else navigateInEditor(command)
            if (!navigated) {
              // A failed navigation is answered with an error command to ZendeNo.
              writeCommand(ShowErrorCommand("The IDE could not locate the selected class."))
            }
          }
          is CleanupCommand -> runCleanup()
          is ShutdownCommand -> {
            // The reset is unconditional, so pending data requests are answered with errors before
            // shutdownHandler runs.
            resetConnection()
            shutdownHandler?.invoke()
          }
          is ConnectedCommand -> connected(command)
          is CancelCommand -> cancel(command)
          is SwitchToSnapshotCommand -> switchToSnapshot(command)
          is DisconnectedCommand -> disconnected(command)
          is PidCommand -> pid = command.pid
          is DataCommand<*> -> {
            // A registered handler wins and is removed, so it receives exactly one reply;
            // unmatched replies fall back to defaultDataHandler, and are dropped if that is null.
            val handler =
                dataHandlers.remove(command.requestId) ?: defaultDataHandler
            if (handler != null) {
              executor.execute(CommandRunnable(handler, command))
            }
          }
          is SyncRecordingsCommand -> syncRecordings(command)
          is CreateHprofSessionCommand -> createHprofSession(command)
        }
      }
    } catch (e: Exception) {
      logIfDebug(e)
    }
  }

  // Each handler runs once: the list is emptied before they run, so one added meanwhile waits for
  // the next cleanup. A failing handler does not stop the rest.
  private fun runCleanup() {
    val handlers = synchronized(cleanupHandlers) { ArrayList(cleanupHandlers).also { cleanupHandlers.clear() } }
    for (cleanupHandler in handlers) {
      try {
        cleanupHandler.cleanup()
      } catch (e: Exception) {
        showError("Internal error", e)
      }
    }
  }

  // A missing handler yields true, so no error is sent back to ZendeNo; an exception yields false
  // and does send one.
  private fun navigateInEditor(navigationCommand: NavigationCommand): Boolean = guard { navigationHandler?.navigateTo(navigationCommand) ?: true }

  private fun navigateBytecode(navigationCommand: NavigationCommand): Boolean = guard { bytecodeNavigator?.navigate(navigationCommand) ?: true }

  // Unit is not false, so guard reports success whenever the handler does not throw.
  private fun showIde(command: ShowIDECommand) = guard { showIdeHandler?.invoke(command.sessionId) ?: Unit }

  // Each session event first runs pending cleanup handlers and only then notifies its callback.
  private fun cancel(cancelCommand: CancelCommand) = guard {
    runCleanup()
    canceledListener?.canceled(cancelCommand.sessionId)
  }

  private fun switchToSnapshot(switchCommand: SwitchToSnapshotCommand) = guard {
    runCleanup()
    switchSnapshotHandler?.invoke(switchCommand.sessionId)
  }

  private fun connected(connectedCommand: ConnectedCommand) = guard {
    runCleanup()
    connectedHandler?.invoke(connectedCommand.sessionId)
  }

  private fun disconnected(disconnectedCommand: DisconnectedCommand) = guard {
    runCleanup()
    disconnectedHandler?.invoke(disconnectedCommand.sessionId)
  }

  private fun syncRecordings(syncCommand: SyncRecordingsCommand) = guard {
    runCleanup()
    syncRecordingsHandler?.invoke(syncCommand)
  }

  private fun createHprofSession(command: CreateHprofSessionCommand) = guard {
    runCleanup()
    hprofSessionHandler?.invoke(command)
  }

  // Runs the block and reports exceptions; only an explicit false result counts as failure.
  private inline fun <T> guard(block: () -> T): Boolean {
    return try {
      // Unit and null count as success. Example: navigateTo returning false gives false, which
      // readLoop answers with ShowErrorCommand.
      block() != false
    } catch (e: Exception) {
      showError("Internal error", e)
      false
    }
  }

  private fun showError(message: String, ex: Exception?) {
    try {
      // Exceptions from errorHandler are swallowed, so reporting an error never aborts the caller,
      // including the read loop.
      errorHandler.showError(message, ex)
    } catch (ignored: Exception) {
    }
  }

  // For a directory, the macOS bundle script inside it is preferred, then macos/zendeno.sh next
  // to it. Otherwise the path is returned unchanged.
  private fun macosExecutablePath(exePath: String): String {
    val exe = File(exePath)
    val contentsExe = File(exe, "Contents/Resources/app/bin/macos/zendeno.sh")
    val macosDirExe = File(exe.parentFile, "macos/zendeno.sh")
    return when {
      exe.isDirectory && contentsExe.isFile -> contentsExe.absolutePath
      exe.isDirectory && macosDirExe.isFile -> macosDirExe.absolutePath
      else -> exePath
    }
  }

  companion object {

    /**
     * Primary range for connections made by connectImpl; the fallback range is used only by
     * nextPort.
     */
    private val portRange = 31000..32999
    private val fallbackPortRange = 33000..34999
    private const val VMARGS_PREFIX = "VMARGS: "
    private const val SHELL_PATH = "/bin/sh"
    private const val ARGUMENTS_NAME = "arguments"
    private const val HELPER_DIR_NAME = "helper"
    private val random = Random(System.currentTimeMillis())

    @JvmStatic fun nextPort(): Int = findPort(true)

    private fun findPort(useFallback: Boolean): Int {
      val range = if (useFallback) fallbackPortRange else portRange
      repeat(100) { attempt ->
        val port = range.first + (random.nextFloat() * (range.last - range.first)).toInt()
        try {
          if (PlatformUtil.isWindows() || PlatformUtil.isMacOS()) {
            ServerSocket().use { serverSocket ->
              serverSocket.bind(InetSocketAddress("127.0.0.1", port))
              serverSocket.reuseAddress = true
              return serverSocket.localPort
            }
          } else {
            ServerSocket(port).use { return port }
          }
        } catch (e: IOException) {
          // A failed bind tries another random port; after 100 failures the result is -1, which
          // connectImpl reports as no free port.
          if (attempt == 99) {
            return -1
          }
        }
      }
      return -1
    }

    /**
     * Prints only when -Dzendeno.debugIde=true is set.
     */
    fun logIfDebug(ex: Throwable) {
      if (java.lang.Boolean.getBoolean("zendeno.debugIde")) {
        ex.printStackTrace()
      }
    }
  }
}
