package com.bravorix.gems.adv.example;

import com.bravorix.gems.adv.common.AMSLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;

/**
 * Plays the Advantage host's part for the library: reads commands from
 * standard input, one a line, runs each through the library's classes and
 * prints what came back.
 */
public class ExampleHost {

	private static final String USAGE = "usage: (no commands yet)";

	private static Log moLog = AMSLogger.getLog(ExampleHost.class, "INTEGRATION");

	public static void main(String[] fsArgs) throws Exception {
		moLog.info("Example host started, reading commands from standard input.");
		BufferedReader loIn = new BufferedReader(new InputStreamReader(System.in));
		String lsLine;
		while ((lsLine = loIn.readLine()) != null) {
			String[] lsWords = lsLine.trim().split("\\s+");
			if (lsWords[0].length() > 0) {
				System.out.println(USAGE);
			}
		}
	}
}
