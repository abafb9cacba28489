// Stands in for IntelliJ's com.intellij.openapi.ui.Messages.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import javax.swing.Icon;
import javax.swing.UIManager;

/** Prints each dialog; a question takes its answer from the system property zendeno.ide.answer (the button text, default the first). */
public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    public static void showErrorDialog(String message, String title) {
        System.out.println("[dialog " + title + "] " + message);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        showErrorDialog(message, title);
    }

    public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
        String answer = System.getProperty("zendeno.ide.answer", okText);
        System.out.println("[dialog " + title + "] " + message + " [" + okText + "] [" + cancelText + "] -> " + answer);
        return answer.equals(okText) ? OK : CANCEL;
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }
}
