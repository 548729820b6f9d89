/*
 * Callback receiving each line of a command's standard output.
 */
package base;

public interface CmdOutputListener { public void readLine(String line); }
