package com.bravorix.gems.adv.common;

/**
 * Constants shared by the Advantage integration classes.
 */
public interface AMSCommonConstants {
}
