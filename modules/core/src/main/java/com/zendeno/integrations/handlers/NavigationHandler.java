package com.zendeno.integrations.handlers;

import com.zendeno.integrations.commands.NavigationCommand;

/**
 * A filter for navigation commands.
 */
public interface NavigationHandler {

    /**
     * Filter a navigation command.
     * @param command the navigation command
     * @return whether the command is accepted
     */
    boolean navigateTo(NavigationCommand command);

}
