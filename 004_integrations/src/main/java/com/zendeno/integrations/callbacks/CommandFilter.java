package com.zendeno.integrations.callbacks;

import com.zendeno.integrations.commands.NavigationCommand;

/**
 * A filter for navigation commands.
 */
public interface CommandFilter {

    /**
     * Filter a navigation command.
     * @param command the navigation command
     * @return whether the command is accepted
     */
    boolean accepts(NavigationCommand command);

}
