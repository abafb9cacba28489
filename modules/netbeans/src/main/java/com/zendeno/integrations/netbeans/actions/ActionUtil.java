package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.ZendeNoModule;

public class ActionUtil {

    /**
     * A free-form project gets its profiling target from the debug-nb target, which the IDE writes
     * into nbproject/ide-targets.xml the first time the project is debugged.
     */
    public static void debugErrorMessage() {
        ZendeNoModule.error("The target \"debug-nb\" was not found in nbproject/ide-targets.xml.\n" +
                            "Please debug the project once, so that the IDE generates it.");
    }
}
