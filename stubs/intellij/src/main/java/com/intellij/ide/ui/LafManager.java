// Stands in for IntelliJ's com.intellij.ide.ui.LafManager: the current Swing look and feel and the listeners told when it changes (one given a parent Disposable until that is disposed).
package com.intellij.ide.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LafManager {
    private static final LafManager instance = new LafManager();

    private final List<LafManagerListener> listeners = new CopyOnWriteArrayList<>();

    public static LafManager getInstance() {
        return instance;
    }

    public UIManager.LookAndFeelInfo getCurrentLookAndFeel() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf == null ? null : new UIManager.LookAndFeelInfo(laf.getName(), laf.getClass().getName());
    }

    public void setCurrentLookAndFeel(UIManager.LookAndFeelInfo info) {
        try {
            UIManager.setLookAndFeel(info.getClassName());
        } catch (ReflectiveOperationException | UnsupportedLookAndFeelException e) {
            throw new IllegalArgumentException(e);
        }
        // Listeners are told as soon as the look and feel is set, while IntelliJ tells them when
        // updateUI is called.
        for (LafManagerListener listener : listeners) {
            listener.lookAndFeelChanged(this);
        }
    }

    public void addLafManagerListener(LafManagerListener listener) {
        listeners.add(listener);
    }

    public void addLafManagerListener(LafManagerListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }
}
