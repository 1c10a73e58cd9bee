/*
 * One callback that takes the caller's argument array and returns the object the work produced.
 */
package com.evrerel.monitorlibrary.util.handler;

/**
 * The work HandlerWorkingManager runs; the returned object is the result handed back to the caller.
 */
public interface OnHandlerWorking {
    Object handlerWorking(Object[] param_objects);
}
