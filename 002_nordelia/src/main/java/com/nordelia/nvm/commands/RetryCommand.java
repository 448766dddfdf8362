package com.nordelia.nvm.commands;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Retries a command. The retrying commands are finished if either a successful
 * command invocation occurs or the maximum retry count was reached. This command
 * just encapsulates a wrapped command.
 */
public class RetryCommand implements Command {

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(RetryCommand.class);

  /** The wrapped command to retry. */
  private final Command command;

  /** The count of retrys. */
  private final int count;

  /** The delay between retrys in milliseconds. */
  private final long wait;

  /**
   * Constructor.
   * @param countIn The count of retries
   * @param millis The waiting time between retrys
   * @param commandIn The command to encapsulate.
   */
  public RetryCommand(final int countIn, final long millis, final Command commandIn) {
    super();
    Assert.notNull("The command is not allowed to be null", Scope.INPUT, commandIn);
    // A count of zero or less means the wrapped command never runs and executeCommand returns
    // false.
    this.count = countIn;
    this.wait = millis;
    this.command = commandIn;
  }

  /**
   * Executed the taken command with a given target url.
   * {@inheritDoc}
   */
  public final boolean executeCommand(final URL url) {
    boolean success = false;
    // count is the total number of attempts, and the loop stops at the first success.
    for (int i = 0; i < this.count && !success; i++) {
      LOG.debug("Execute retryable command: " + command.toString() + ", count: " + (i + 1));
      success = this.command.executeCommand(url);
      if (!success) {
        try {
          // Also waits after the last failed attempt. For example, 3 attempts with 1000 ms give
          // 3000 ms of waiting on full failure.
          Thread.sleep(this.wait);
        } catch (InterruptedException e) {
          // An interruption only cuts the current wait short, and the remaining attempts still
          // run.
          LOG.error("Unexpected thread interruption.", e);
        }
      }
    }
    return success;
  }
}
