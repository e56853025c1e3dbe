package com.bravorix.gems.adv.livecycle;

/**
 * Constants shared by the LiveCycle integration classes.
 */
public interface FormsConstants
{
}
