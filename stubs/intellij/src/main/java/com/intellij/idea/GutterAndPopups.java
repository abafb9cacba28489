// Stands in for the IDE's editor gutter and popup windows: lists and clicks gutter icons, shows and clicks popups.
package com.intellij.idea;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.HyperlinkLabel;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public final class GutterAndPopups {
    /** The gutter, owner of the popups its icons open. */
    private static final JComponent gutter = new JPanel();

    private GutterAndPopups() {
    }

    /** Prints the gutter icons of the file ("file") or clicks the one on a line ("file:line"). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void gutter(Project project, VirtualFile file, int line) {
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        Document document = psiFile == null ? null : PsiDocumentManager.getInstance(project).getDocument(psiFile);
        if (document == null) {
            throw new IllegalArgumentException("No text file " + file.getName());
        }
        for (LineMarkerInfo<?> marker : DaemonCodeAnalyzerImpl.getLineMarkers(document, project)) {
            int markerLine = document.getLineNumber(marker.startOffset) + 1;
            if (line < 0) {
                System.out.println("[gutter] " + file.getName() + ":" + markerLine + " " + marker.getElement().getText().replace('\n', ' ')
                        + " - " + marker.getLineMarkerTooltip());
            } else if (markerLine == line) {
                GutterIconNavigationHandler handler = marker.getNavigationHandler();
                // The click comes from a plain panel at (0,0), while the IDE sends it from the
                // editor's gutter component at the icon's place.
                handler.navigate(new MouseEvent(gutter, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false),
                        (PsiElement) marker.getElement());
                return;
            }
        }
        if (line >= 0) {
            throw new IllegalArgumentException("No gutter icon on line " + line + " of " + file.getName());
        }
    }

    /** Clicks the button or link with the text in a showing popup, or selects the text in its combo box. */
    static void click(List<Component> roots, String text) {
        for (JBPopup popup : popups(roots)) {
            for (Component c : components(popup.getContent())) {
                if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                    return;
                }
                if (c instanceof HyperlinkLabel && ((HyperlinkLabel) c).getText().contains(">" + text + "<")) {
                    ((HyperlinkLabel) c).doClick();
                    return;
                }
                ActionToolbar toolbar = c instanceof JComponent ? ActionToolbar.findToolbar((JComponent) c) : null;
                if (toolbar != null) {
                    toolbar.updateActionsImmediately();
                    for (AnAction action : toolbar.getActions()) {
                        for (AnAction child : action instanceof ActionGroup ? ((ActionGroup) action).getChildren(null) : new AnAction[]{action}) {
                            if (text.equals(child.getTemplatePresentation().getText())) {
                                toolbar.perform(child);
                                return;
                            }
                        }
                    }
                }
                if (c instanceof JComboBox) {
                    JComboBox<?> box = (JComboBox<?>) c;
                    for (int i = 0; i < box.getItemCount(); i++) {
                        if (text.equals(String.valueOf(box.getItemAt(i)))) {
                            box.setSelectedIndex(i);
                            return;
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("Nothing named " + text + " in a popup");
    }

    /** The popups showing over the components and over the gutter, the latest first. */
    static List<JBPopup> popups(List<Component> roots) {
        List<JBPopup> popups = new ArrayList<>();
        for (Component root : roots) {
            popups.addAll(JBPopupFactory.getInstance().getChildPopups(root));
        }
        popups.addAll(JBPopupFactory.getInstance().getChildPopups(gutter));
        java.util.Collections.reverse(popups);
        return popups;
    }

    /** What a popup shows: its labels, buttons, choices and list rows. */
    public static String describe(JComponent content) {
        List<String> texts = new ArrayList<>();
        for (Component c : components(content)) {
            if (c instanceof JLabel && ((JLabel) c).getText() != null) {
                texts.add(((JLabel) c).getText().replaceAll("<[^>]*>", ""));
            } else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null && !((AbstractButton) c).getText().isEmpty()) {
                texts.add("[" + ((AbstractButton) c).getText() + "]");
            } else if (c instanceof JComboBox) {
                texts.add("<" + ((JComboBox<?>) c).getSelectedItem() + ">");
            } else if (c instanceof JList) {
                JList<Object> list = (JList<Object>) c;
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    texts.add(list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false).toString());
                }
            } else if (c instanceof com.intellij.ui.SimpleColoredComponent) {
                texts.add(c.toString());
            }
        }
        return String.join(" / ", texts);
    }

    private static List<Component> components(Component root) {
        List<Component> all = new ArrayList<>();
        all.add(root);
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                all.addAll(components(child));
            }
        }
        return all;
    }
}
