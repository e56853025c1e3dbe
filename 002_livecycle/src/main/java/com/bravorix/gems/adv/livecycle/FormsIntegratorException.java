/*
 * Wraps a forms integration failure, keeping the original throwable as its cause.
 */
package com.bravorix.gems.adv.livecycle;

public class FormsIntegratorException extends Exception
{
  public FormsIntegratorException(Throwable foCause)
  {
    super(foCause);
  }
}
