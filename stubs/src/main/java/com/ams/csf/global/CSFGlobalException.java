package com.ams.csf.global;

/**
 * Stand-in for the CSF settings framework's unchecked exception (the ERP's
 * settings framework can't be had here): a setting that is missing.
 */
public class CSFGlobalException extends RuntimeException {

	public CSFGlobalException(String fsMessage) {
		super(fsMessage);
	}
}
