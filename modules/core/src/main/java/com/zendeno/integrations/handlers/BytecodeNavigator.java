package com.zendeno.integrations.handlers;

import com.zendeno.integrations.commands.NavigationCommand;

/**
 * Shows the bytecode of a method ZendeNo asks for.
 */
public interface BytecodeNavigator {

    /**
     * @return whether the method was found
     */
    boolean navigate(NavigationCommand command);

}
