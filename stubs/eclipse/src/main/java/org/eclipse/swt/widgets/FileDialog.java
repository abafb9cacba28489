// Stands in for SWT's FileDialog: the user's answer is the system property zendeno.ide.chooseFile; unset means Cancel.
package org.eclipse.swt.widgets;

public class FileDialog {
    public FileDialog(Shell parent, int style) {
    }

    public String open() {
        String answer = System.getProperty("zendeno.ide.chooseFile");
        System.out.println("[file dialog] " + (answer == null ? "Cancel" : "Open " + answer));
        return answer;
    }
}
