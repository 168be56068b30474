/*
 * Turns a rule string shaped like "$table-column|operator|constant" into a source table, column,
 * operator code and constant, then compares a separately supplied test value against that
 * constant. setRuleStr has to run before getResult, and setTestValue provides the left side of the
 * comparison. getRuleStr writes the rule back out with the numeric operator code, while setRuleStr
 * reads the two-letter operator names.
 */
package com.pritetec.configurator.generation;

public class TConditionBlocRule {

	/**
	 * Zero defaults mean an unparsed rule reads as table 0, column 0, with the equals operator.
	 */
	private int sourceTable = 0; // Table ID
	private int sourceColumn = 0; // Column ID
	private int operatorCode = 0; // comparison code
	private String testValue = null;
	/**
	 * Both values stay null until they are set, and getResult returns false while either one is
	 * null.
	 */
	private String constantValue = null;

	// Definition of the comparison codes
	private final String CONDBLOC_OPERATOR_EQUALS = "EQ";
	private final String CONDBLOC_OPERATOR_DIFFERS = "NE";
	private final String CONDBLOC_OPERATOR_STARTS_WITH = "SW";
	private final String CONDBLOC_OPERATOR_ENDS_WITH = "EW";
	private final String CONDBLOC_OPERATOR_CONTAINS = "IN";
	private final String CONDBLOC_OPERATOR_IS_GREATER_THAN = "GT";
	private final String CONDBLOC_OPERATOR_IS_LESS_THAN = "LT";

	/**
	 * Codes 0 to 6 are what operatorCode stores; each code pairs with the two-letter name of the
	 * same operator above.
	 */
	private final int CONDBLOC_OPERATOR_EQUALS_CODE = 0;
	private final int CONDBLOC_OPERATOR_DIFFERS_CODE = 1;
	private final int CONDBLOC_OPERATOR_STARTS_WITH_CODE = 2;
	private final int CONDBLOC_OPERATOR_ENDS_WITH_CODE = 3;
	private final int CONDBLOC_OPERATOR_CONTAINS_CODE = 4;
	private final int CONDBLOC_OPERATOR_IS_GREATER_THAN_CODE = 5;
	private final int CONDBLOC_OPERATOR_IS_LESS_THAN_CODE = 6;

	public String getConstantValue() {
		return constantValue;
	}

	/**
	 * Maps the stored code back to its two-letter name; any code outside 0 to 6 gives null.
	 */
	public String getOperatorName() {
		if (operatorCode == CONDBLOC_OPERATOR_EQUALS_CODE) {
			return CONDBLOC_OPERATOR_EQUALS;
		}
		if (operatorCode == CONDBLOC_OPERATOR_DIFFERS_CODE) {
			return CONDBLOC_OPERATOR_DIFFERS;
		}
		if (operatorCode == CONDBLOC_OPERATOR_STARTS_WITH_CODE) {
			return CONDBLOC_OPERATOR_STARTS_WITH;
		}
		if (operatorCode == CONDBLOC_OPERATOR_ENDS_WITH_CODE) {
			return CONDBLOC_OPERATOR_ENDS_WITH;
		}
		if (operatorCode == CONDBLOC_OPERATOR_CONTAINS_CODE) {
			return CONDBLOC_OPERATOR_CONTAINS;
		}
		if (operatorCode == CONDBLOC_OPERATOR_IS_GREATER_THAN_CODE) {
			return CONDBLOC_OPERATOR_IS_GREATER_THAN;
		}
		if (operatorCode == CONDBLOC_OPERATOR_IS_LESS_THAN_CODE) {
			return CONDBLOC_OPERATOR_IS_LESS_THAN;
		}
		return null;
	}

	/**
	 * Every comparison trims both sides first. EQ and NE ignore case, while SW, EW and IN are
	 * case-sensitive: with test " abc " and constant "AB", EQ is false and SW is false, because
	 * "abc" does not start with "AB".
	 */
	public boolean getResult() {
		if (constantValue == null || testValue == null) {
			return false;
		}
		if (operatorCode == CONDBLOC_OPERATOR_EQUALS_CODE) {
			return (testValue.trim().equalsIgnoreCase(constantValue.trim()));
		}
		if (operatorCode == CONDBLOC_OPERATOR_DIFFERS_CODE) {
			return (!testValue.trim().equalsIgnoreCase(constantValue.trim()));
		}
		if (operatorCode == CONDBLOC_OPERATOR_STARTS_WITH_CODE) {
			return (testValue.trim().startsWith(constantValue.trim()));
		}
		if (operatorCode == CONDBLOC_OPERATOR_ENDS_WITH_CODE) {
			return (testValue.trim().endsWith(constantValue.trim()));
		}
		if (operatorCode == CONDBLOC_OPERATOR_CONTAINS_CODE) {
			return (testValue.trim().indexOf(constantValue.trim()) != -1);
		}
		if (operatorCode == CONDBLOC_OPERATOR_IS_GREATER_THAN_CODE) {
			// GT and LT parse both sides as integers. A non-numeric side such as "12a" prints a
			// stack trace and yields false, so neither GT nor LT holds for it.
			try {
				int testNum = new Integer(testValue.trim()).intValue();
				int constantNum = new Integer(constantValue.trim()).intValue();
				return (testNum > constantNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		if (operatorCode == CONDBLOC_OPERATOR_IS_LESS_THAN_CODE) {
			try {
				int testNum = new Integer(testValue.trim()).intValue();
				int constantNum = new Integer(constantValue.trim()).intValue();
				return (testNum < constantNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}

	/**
	 * Produces "$" + table + "-" + column + "|" + numeric code + "|" + constant + "|"; for
	 * example, table 3, column 7, code 2 and constant "AB" give "$3-7|2|AB|". A null constant is
	 * written as "null".
	 */
	public String getRuleStr() {
		StringBuffer s = new StringBuffer("$");
		s.append(sourceTable);
		s.append("-");
		s.append(sourceColumn);
		s.append("|");
		s.append(operatorCode);
		s.append("|");
		s.append(constantValue);
		s.append("|");
		return s.toString();
	}

	public int getSourceColumn() {
		return sourceColumn;
	}

	public int getSourceTable() {
		return sourceTable;
	}

	public void setRuleStr(String value) {
		// I assume here that the string is well formed...
		String tmpStr = value.trim();
		// Positions come from the first "$", "-" and "|": "$3-7|SW|\"AB\"" gives table 3 and
		// column 7. A missing delimiter or a non-numeric ID throws a runtime exception.
		int mapSourceIDIndex = tmpStr.indexOf("$");
		int sourceColumnIndex = tmpStr.indexOf("-");
		int firstDelIndex = tmpStr.indexOf("|");
		sourceTable = new Integer(tmpStr.substring(mapSourceIDIndex + 1, sourceColumnIndex)).intValue();
		sourceColumn = new Integer(tmpStr.substring(sourceColumnIndex + 1, firstDelIndex)).intValue();
		// The remainder after the first "|" is searched again, so the next "|" closes the operator
		// name.
		tmpStr = tmpStr.substring(firstDelIndex + 1);
		int secondDelIndex = tmpStr.indexOf("|");
		String operatorCodeStr = tmpStr.substring(0, secondDelIndex);
		// Names match case-insensitively; an unknown name leaves operatorCode at its previous
		// value, which is 0 (equals) on a fresh rule.
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_STARTS_WITH))
			operatorCode = CONDBLOC_OPERATOR_STARTS_WITH_CODE;
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_EQUALS))
			operatorCode = CONDBLOC_OPERATOR_EQUALS_CODE;
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_DIFFERS))
			operatorCode = CONDBLOC_OPERATOR_DIFFERS_CODE;
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_IS_LESS_THAN))
			operatorCode = CONDBLOC_OPERATOR_IS_LESS_THAN_CODE;
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_IS_GREATER_THAN))
			operatorCode = CONDBLOC_OPERATOR_IS_GREATER_THAN_CODE;
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_CONTAINS))
			operatorCode = CONDBLOC_OPERATOR_CONTAINS_CODE;
		if (operatorCodeStr.equalsIgnoreCase(CONDBLOC_OPERATOR_ENDS_WITH))
			operatorCode = CONDBLOC_OPERATOR_ENDS_WITH_CODE;
		// Everything after the second "|" becomes the constant with all double quotes removed, so
		// the example above yields AB.
		tmpStr = tmpStr.substring(secondDelIndex + 1);
		// Do manipulation for suppression of the quotes, if any
		constantValue = tmpStr.replaceAll("\"", "");
	}

	/**
	 * Supplies the left side of each comparison in getResult; it is trimmed there, not here.
	 */
	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

}
