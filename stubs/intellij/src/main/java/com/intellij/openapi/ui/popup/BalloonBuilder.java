// Stands in for IntelliJ's com.intellij.openapi.ui.popup.BalloonBuilder.
package com.intellij.openapi.ui.popup;

public interface BalloonBuilder {
    BalloonBuilder setHideOnClickOutside(boolean hide);

    BalloonBuilder setCloseButtonEnabled(boolean enabled);

    BalloonBuilder setAnimationCycle(int time);

    BalloonBuilder setBlockClicksThroughBalloon(boolean block);

    Balloon createBalloon();
}
