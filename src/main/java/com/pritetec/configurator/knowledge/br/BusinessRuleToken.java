package com.pritetec.configurator.knowledge.br;

/**
 * Common base for the column and value tokens that make up an element's token list.
 */
public abstract class BusinessRuleToken {

    /*
     * BR Token abstract class
     */

}
