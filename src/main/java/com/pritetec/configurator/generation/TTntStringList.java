package com.pritetec.configurator.generation;

import java.util.ArrayList;

/**
 * Ordered list of strings used by the script generation, in the manner of a Delphi TStringList.
 */
public class TTntStringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

}
