/*
 * Checked exception that XMLUtil throws to wrap parser, transformer and I/O failures from its XML
 * helpers.
 */
package com.bravorix.gems.adv.livecycle;

public class MessageXMLException extends Exception
{
  public MessageXMLException(String fsMsg)
  {
    super(fsMsg);
  }

  public MessageXMLException(String fsMsg, Throwable foCause)
  {
    super(fsMsg, foCause);
  }

  public MessageXMLException(Throwable foCause)
  {
    super(foCause);
  }
}
