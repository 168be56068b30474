/*
 * One counter rule attached to a script line: it sets a counter to a constant or another counter's
 * value, or adds or subtracts that operand. setRuleStr parses the rule text and getRuleStr writes
 * it back. Parsing resolves counter IDs through the owning line's script counters, so setOwner
 * must be called first. Operators and target types are compared with the shared constants below by
 * their text, ignoring case.
 */
package com.pritetec.configurator.generation;

public class TScriptRule {

    private TScriptCounter counter;
    private String action;
    private TScriptRulesOperator operator;
    private TScriptRulesTargetTypes targetType;
    private int targetConstant;
    private TScriptCounter targetCounter;
    private TUniloadScriptLine owner;
    private static final String sraSET = "SET";
    private static final TScriptRulesOperator sroEQUAL = new TScriptRulesOperator("EQUAL"); // i.e single equal (=)
    private static final TScriptRulesOperator sroADD = new TScriptRulesOperator("ADD");
    private static final TScriptRulesOperator sroSUBTRACT = new TScriptRulesOperator("SUBTRACT");
    private static final TScriptRulesTargetTypes srtCONSTANT = new TScriptRulesTargetTypes("CONSTANT");
    private static final TScriptRulesTargetTypes srtCOUNTER = new TScriptRulesTargetTypes("COUNTER");

    /**
     * Does nothing unless action is SET. The counter's value is read before any write. With EQUAL
     * the counter takes the operand; with ADD or SUBTRACT the operand is combined with the value
     * read first. Example: counter at 5, constant 3, SUBTRACT gives 2.
     */
    public void apply() {
        int currentValue = this.counter.getValue();

        if (action.equals(sraSET)) {

            int operandValue;
            if (targetType.equals(srtCONSTANT)) {
                operandValue = targetConstant;
            } else {
                operandValue = targetCounter.getValue();
            }

            if (operator.equals(sroEQUAL)) {
                this.counter.setValue(operandValue);
            }
            if (operator.equals(sroADD)) {
                this.counter.setValue(currentValue + operandValue);
            }
            if (operator.equals(sroSUBTRACT)) {
                this.counter.setValue(currentValue - operandValue);
            }
        }
    }

    public String getAction() {
        return action;
    }
    
    public TScriptCounter getCounter() {
        return counter;
    }
    
    public TScriptRulesOperator getOperator() {
        return operator;
    }
    
	public TUniloadScriptLine getOwner() {
        return owner;
    }
    
	/**
	 * Rebuilds the text form. Example: SET, counter 4, ADD, constant 2 gives "=$4+2", and a target
	 * counter 7 instead gives "=$4+$7". Without SET the leading "=" is left out.
	 */
	public String getRuleStr() {
        String result = "";
        if (action.equals(sraSET)) {
            result = result + "=";
        }
        result = result + "$" + counter.getCounterID();

        if (operator.equals(sroEQUAL)) {
            result = result + "=";
        }
        if (operator.equals(sroADD)) {
            result = result + "+";
        }
        if (operator.equals(sroSUBTRACT)) {
            result = result + "-";
        }

        if (targetType.equals(srtCONSTANT)) {
            result = result + targetConstant;
        }
        if (targetType.equals(srtCOUNTER)) {
            result = result + "$" + targetCounter.getCounterID();
        }

        return result;
    }

    public int getTargetConstant() {
        return targetConstant;
    }

    public TScriptCounter getTargetCounter() {
        return targetCounter;
    }

    public TScriptRulesTargetTypes getTargetType() {
        return targetType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCounter(TScriptCounter counter) {
        this.counter = counter;
    }

    public void setOperator(TScriptRulesOperator operator) {
        this.operator = operator;
    }

    public void setOwner(TUniloadScriptLine owner) {
        this.owner = owner;
    }

    /**
     * Expects text such as "=$4+2". The first two characters are always dropped. The operator is
     * the first "=" found, else the first "+", else the first "-". So "=$4+2" leaves "4+2", which
     * gives counter 4, ADD and constant 2. action is changed only when the text starts with "=".
     * An unknown counter ID leaves counter or targetCounter null.
     */
    public void setRuleStr(String value) {
        if (value.charAt(0) == '=') {
            action = sraSET;
        }

        String tmpRule = value.substring(2); //remove '=' and '$'
        int pos1 = tmpRule.indexOf("=");
        if (pos1 == -1) {
            pos1 = tmpRule.indexOf("+");
            if (pos1 == -1) {
                pos1 = tmpRule.indexOf("-");
            }
        }

        int tmpCounterID = new Integer(tmpRule.substring(0, pos1)).intValue();
        counter = owner.getOwner().getCounters().findCounterByID(tmpCounterID);

        String tmpOperator = tmpRule.substring(pos1, pos1 + 1);
        if (tmpOperator.equalsIgnoreCase("=")) {
            operator = sroEQUAL;
        }
        if (tmpOperator.equalsIgnoreCase("+")) {
            operator = sroADD;
        }
        if (tmpOperator.equalsIgnoreCase("-")) {
            operator = sroSUBTRACT;
        }

        // The operand is trimmed. A leading "$" marks a counter ID; anything else is parsed as an
        // integer, so "-2" after "+" gives the constant -2.
        tmpRule = tmpRule.substring(pos1 + 1).trim();
        if (tmpRule.charAt(0) == '$') {
            targetType = srtCOUNTER;
            tmpCounterID = new Integer(tmpRule.substring(1)).intValue();
            targetCounter = owner.getOwner().getCounters().findCounterByID(tmpCounterID);
        } else {
            targetType = srtCONSTANT;
            targetConstant = new Integer(tmpRule).intValue();
        }
    }

    public void setTargetConstant(int targetConstant) {
        this.targetConstant = targetConstant;
    }

    public void setTargetCounter(TScriptCounter targetCounter) {
        this.targetCounter = targetCounter;
    }

    public void setTargetType(TScriptRulesTargetTypes targetType) {
        this.targetType = targetType;
    }
}
