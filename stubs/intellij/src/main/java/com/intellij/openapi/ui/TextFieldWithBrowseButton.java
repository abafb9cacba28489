// Stands in for IntelliJ's com.intellij.openapi.ui.TextFieldWithBrowseButton.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField = new JTextField(30);
    private final JButton button = new JButton("...");

    public TextFieldWithBrowseButton() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public JTextField getTextField() {
        return textField;
    }

    public JButton getButton() {
        return button;
    }

    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    /** The button opens the file chooser with the title and description; the chosen path goes into the field. */
    public void addBrowseFolderListener(String title, String description, com.intellij.openapi.project.Project project,
                                        com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
        descriptor.setTitle(title);
        descriptor.setDescription(description);
        button.addActionListener(e -> {
            // The chooser opens with nothing preselected; IntelliJ starts it from the path already
            // typed in the field.
            com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.fileChooser.FileChooser.chooseFile(descriptor, this, project, null);
            if (file != null) {
                setText(file.getPath());
            }
        });
    }
}
