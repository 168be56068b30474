package com.pritetec.configurator.utility;

/**
 * Times one run, with commons-lang's stop watch doing the work.
 */
public class StopWatch extends org.apache.commons.lang.time.StopWatch {
}
