/*
 * One shared ImmediateExecutor instance.
 */
package tasks;

import util.ImmediateExecutor;

public class TaskExecutorHolder {

    public static final ImmediateExecutor IMMEDIATE = new ImmediateExecutor();
}
