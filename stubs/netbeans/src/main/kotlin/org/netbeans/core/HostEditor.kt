// Stand-in for the NetBeans Java editor: the loader of .java files (found through Lookup) whose files open in
// an editor that shows as "[editor] <file>:<line>".
package org.netbeans.core

import org.openide.cookies.EditorCookie
import org.openide.cookies.LineCookie
import org.openide.filesystems.FileObject
import org.openide.filesystems.FileUtil
import org.openide.loaders.MultiDataObject
import org.openide.loaders.UniFileLoader
import org.openide.text.Line
import org.openide.util.Lookup
import org.openide.util.Task
import org.openide.util.lookup.Lookups
import javax.swing.JEditorPane
import javax.swing.text.DefaultStyledDocument
import javax.swing.text.StyledDocument

class HostEditor : UniFileLoader("org.netbeans.core.HostEditor\$JavaFile") {
    override fun initialize() {
        super.initialize()
        extensions.addExtension("java")
    }

    override fun createMultiObject(primaryFile: FileObject): MultiDataObject = JavaFile(primaryFile, this)

    class JavaFile(file: FileObject, loader: HostEditor) : MultiDataObject(file, loader) {
        init {
            cookieSet.add(Editor(file))
        }

        override fun getLookup(): Lookup = cookieSet.lookup
    }

    // The document holds the file's text, so the IDE maps an offset to its line.
    private class Editor(private val file: FileObject) : EditorCookie, LineCookie {
        private val text: StyledDocument by lazy { DefaultStyledDocument().apply { insertString(0, file.asText(), null) } }

        override fun openDocument() = text
        override fun getDocument() = text
        override fun open() = EditorLine(file, 0).show(0, 0)
        override fun close() = true
        override fun prepareDocument(): Task = Task.EMPTY
        /**
         * Changes to the document are never written back, and isModified stays false after them,
         * unlike NetBeans.
         */
        override fun saveDocument() {}
        override fun isModified() = false
        override fun getOpenedPanes(): Array<JEditorPane>? = null
        override fun getLineSet(): Line.Set = object : Line.Set() {
            override fun getLines(): List<Line> = emptyList()
            override fun getOriginal(line: Int): Line = getCurrent(line)
            override fun getCurrent(line: Int): Line = EditorLine(file, line)
        }
    }

    private class EditorLine(private val file: FileObject, private val number: Int) : Line(Lookups.singleton(file)) {
        override fun getLineNumber() = number
        /**
         * The line is only printed, numbered from 1 though Line counts from 0; NetBeans would open
         * the editor there.
         */
        override fun show(kind: Int, column: Int) = ModuleHost.show("[editor] ${FileUtil.toFile(file)}:${number + 1}")
        override fun setBreakpoint(b: Boolean) {}
        override fun isBreakpoint() = false
        override fun markError() {}
        override fun unmarkError() {}
        override fun markCurrentLine() {}
        override fun unmarkCurrentLine() {}
    }
}
