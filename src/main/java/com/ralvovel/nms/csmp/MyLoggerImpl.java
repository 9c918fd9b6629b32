/*
 * Logger whose getHandlers answer comes from a static map keyed by logger name, so every instance
 * with the same name shares it.
 */
package com.ralvovel.nms.csmp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class MyLoggerImpl extends Logger {
    
    /**
     * Holds at most one handler per name, so getHandlers reports only the most recently added
     * handler although the base Logger keeps them all.
     */
    protected static Map<String, Handler> myMap = new ConcurrentHashMap<>();
    
    public MyLoggerImpl(String name) {
        super(name, null);
    }

    @Override
    public void addHandler(Handler hndlr) throws SecurityException {
        super.addHandler(hndlr);
        myMap.put(getName(), hndlr);
    }

    @Override
    public void removeHandler(Handler hndlr) throws SecurityException {
        super.removeHandler(hndlr);
        // Drops the entry only when it is this same handler, so removing an older, replaced
        // handler leaves the current one listed.
        myMap.remove(getName(), hndlr);
    }
    
    @Override
    public Handler[] getHandlers() {
        Handler hndlr = myMap.get(getName());
        if (null != hndlr) {
            Handler[] retval = new Handler[1];
            retval[0] = hndlr;
            return retval;
        }
        return new Handler[0];
    }
    
    
}
