/*
 * Registers the snapshot file type with the platform under the extension list in EXTENSIONS, which
 * decode builds when the class loads.
 */
package com.zendeno.integrations.idea.snapshot;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

class TypeFactory extends FileTypeFactory {
    public void createFileTypes(@NotNull FileTypeConsumer consumer) {
        consumer.consume(new SnapshotFileType(), EXTENSIONS);
    }

    /**
     * Set during class initialization, before the platform can call createFileTypes on an
     * instance.
     */
    private static final String EXTENSIONS = decode("");

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, the same step
        // that produced the stored text, so the cycle restarts every five characters.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
