package com.ams.csf.common;

/**
 * Stand-in for the CSF settings framework's exception (the ERP's settings
 * framework can't be had here): the settings can't be read.
 */
public class CSFException extends Exception {

	public CSFException(String fsMessage, Throwable foCause) {
		super(fsMessage, foCause);
	}
}
