// Stands in for IntelliJ's com.intellij.openapi.ui.popup.JBPopupFactory: popups and balloons shown on the layered pane of their owner's window.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class JBPopupFactory {
    private static final JBPopupFactory instance = new JBPopupFactory();

    private final List<Shown> shown = new ArrayList<>();

    public static JBPopupFactory getInstance() {
        return instance;
    }

    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
        // The focus component is ignored; IntelliJ's popup gives it focus when the popup opens.
        return () -> new Shown(content);
    }

    public BalloonBuilder createDialogBalloonBuilder(JComponent content, String title) {
        // Every setting and the title are ignored here, so the balloon is the bare content with no
        // title or close button as IntelliJ would add.
        return new BalloonBuilder() {
            public BalloonBuilder setHideOnClickOutside(boolean hide) { return this; }
            public BalloonBuilder setCloseButtonEnabled(boolean enabled) { return this; }
            public BalloonBuilder setAnimationCycle(int time) { return this; }
            public BalloonBuilder setBlockClicksThroughBalloon(boolean block) { return this; }
            public Balloon createBalloon() { return new Shown(content); }
        };
    }

    /**
     * Below the caret of the editor.
     */
    public RelativePoint guessBestPopupLocation(Editor editor) {
        JComponent component = editor.getContentComponent();
        Point point = editor.visualPositionToXY(editor.getCaretModel().getVisualPosition());
        point.translate(0, editor.getLineHeight());
        return new RelativePoint(component, point);
    }

    /**
     * The popups and balloons now showing whose owner lies in the given component.
     */
    public synchronized List<JBPopup> getChildPopups(Component parent) {
        List<JBPopup> result = new ArrayList<>();
        for (Shown popup : shown) {
            Component owner = popup.owner;
            if (owner != null && (owner == parent || SwingUtilities.isDescendingFrom(owner, parent))) {
                result.add(popup);
            }
        }
        return result;
    }

    private final class Shown implements JBPopup, Balloon {
        private final JComponent content;
        private Component owner;
        private boolean visible;
        private boolean disposed;

        Shown(JComponent content) {
            this.content = content;
            content.putClientProperty(JBPopup.class, this);
        }

        public void show(RelativePoint point) {
            owner = point.getComponent();
            visible = true;
            System.out.println("[popup] " + com.intellij.idea.GutterAndPopups.describe(content));
            synchronized (JBPopupFactory.this) {
                shown.add(this);
            }
            JRootPane rootPane = owner == null ? null : SwingUtilities.getRootPane(owner);
            if (rootPane != null) {
                Point at = SwingUtilities.convertPoint(owner, point.getPoint(), rootPane.getLayeredPane());
                content.setSize(content.getPreferredSize());
                content.setLocation(at);
                rootPane.getLayeredPane().add(content, JLayeredPane.POPUP_LAYER);
            }
        }

        /**
         * The preferred position is dropped, so a balloon opens at the point like a popup, not
         * beside it as in IntelliJ.
         */
        public void show(RelativePoint target, Position preferredPosition) {
            show(target);
        }

        public void cancel() {
            visible = false;
            disposed = true;
            synchronized (JBPopupFactory.this) {
                shown.remove(this);
            }
            if (content.getParent() != null) {
                content.getParent().remove(content);
            }
        }

        public void hide() {
            cancel();
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isDisposed() {
            return disposed;
        }

        public JComponent getContent() {
            return content;
        }

        public Component getOwner() {
            return owner;
        }
    }
}
