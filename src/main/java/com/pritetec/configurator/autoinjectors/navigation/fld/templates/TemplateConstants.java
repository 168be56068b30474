/*
 * Names the string keys under which TemplateManager registers its Template objects; callers pass
 * these, or text that matches them, to getTemplate or getDefaultTemplate to select a template.
 * TemplateManager lowercases every value before storing it and lowercases every lookup, so only
 * the letters count and not their case. For the same reason each value must stay distinct after
 * lowercasing, or a later registration replaces an earlier one. Several keys are aliases for one
 * object or one class, such as the two login, open-form and save-form keys, the checkbox and radio
 * spellings, and the two DFF keys.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

/**
 * As interface fields these are implicitly public, static and final; the interface holds no
 * behaviour, so any class can read them as TemplateConstants.NAME.
 */
public interface TemplateConstants {

	/**
	 * Each of these three resolves to the same object as TEMPLATE_LOGIN, TEMPLATE_OPEN_FORM or
	 * TEMPLATE_SAVE_FORM further down, so either name returns one shared instance.
	 */
	public static final String DEFAULT_TEMPLATE_LOGIN = "DEFAULT_TEMPLATE_LOGIN";
	public static final String DEFAULT_TEMPLATE_OPEN_FORM = "DEFAULT_TEMPLATE_OPEN_FORM";
	public static final String DEFAULT_TEMPLATE_SAVE_FORM = "DEFAULT_TEMPLATE_SAVE_FORM";

	/**
	 * Field-type keys begin here; "string", "number" and "date" each map to their own
	 * TextTemplate, so these three types are handled alike.
	 */
	public static final String DEFAULT_TEMPLATE_STRING_FIELD_TYPE = "string";
	/**
	 * The inner space is part of the key: getTemplate trims only the ends, so "List Item" matches
	 * but "list_item" does not.
	 */
	public static final String DEFAULT_TEMPLATE_LIST_ITEM_FIELD_TYPE = "list item";
	public static final String DEFAULT_TEMPLATE_NUMBER_FIELD_TYPE = "number";
	public static final String DEFAULT_TEMPLATE_CHECKBOX_FIELD_TYPE = "checkbox";
	/**
	 * Alternate spelling of the checkbox type; both checkbox spellings, both radio spellings and
	 * "combobox" each get their own CheckBoxTemplate.
	 */
	public static final String DEFAULT_TEMPLATE_CHECKBOX_FIELD_TYPE2 = "check box";
	public static final String DEFAULT_TEMPLATE_RADIOBOX_FIELD_TYPE = "radiobox";
	public static final String DEFAULT_TEMPLATE_RADIOBOX2_FIELD_TYPE = "radio button";
	public static final String DEFAULT_TEMPLATE_COMBOBOX_FIELD_TYPE = "combobox";
	/**
	 * Stored as "button" after lowercasing, so "Button" or "button" finds it too.
	 */
	public static final String DEFAULT_TEMPLATE_BUTTON_FIELD_TYPE = "BUTTON";
	public static final String DEFAULT_TEMPLATE_DATE_FIELD_TYPE = "date";
	/**
	 * "value_set" and "DFF" both resolve to DFFTemplate instances, while "dff-text" resolves to
	 * DFFTextTemplate.
	 */
	public static final String DEFAULT_TEMPLATE_DFF_TYPE = "value_set";
	public static final String DEFAULT_TEMPLATE_DFF2_TYPE = "DFF";
	public static final String TEMPLATE_DFF_TEXT_TYPE = "dff-text";
	/**
	 * Already lowercase, which getQueryTemplate depends on because it looks this key up without
	 * calling toLowerCase.
	 */
	public static final String DEFAULT_TEMPLATE_QUERY_MODE = "query_mode";
	public static final String DEFAULT_TEMPLATE_TAB_TYPE = "tab";
	public static final String TEMPLATE_CLICK = "click";
	public static final String TEMPLATE_CLICK_CHECKBOX = "click-checkbox";
	public static final String TEMPLATE_TABSECTION_TYPE = "tabsection";
	public static final String TEMPLATE_CLICK_RADIOBUTTON = "click-radiobutton";
	public static final String TEMPLATE_BUTTON_YES = "button-yes";
	public static final String TEMPLATE_OK = "ok";
	public static final String INTERNAL_FIELD = "internal";
	
	
	/**
	 * Action keys from here on; each is registered in TemplateManager under its lowercased value,
	 * for example "SAVE_FORM" as "save_form".
	 */
	public static final String TEMPLATE_SAVE_FORM = "SAVE_FORM";
	public static final String TEMPLATE_CLOSE_FORM = "CLOSE_FORM";
	public static final String TEMPLATE_VALIDATION = "VALIDATION";
	public static final String TEMPLATE_VALIDATION_ADV = "VALIDATION_ADV";
	/**
	 * Resolves to a ValidationTemplate built with true, while VALIDATION gets one built with
	 * false.
	 */
	public static final String TEMPLATE_VALIDATION_SIZE = "VALIDATION_SIZE";
	public static final String TEMPLATE_VALIDATION_WIDTH = "VALIDATION_WIDTH";
	public static final String TEMPLATE_ALERT_YES = "alert_yes";
	public static final String TEMPLATE_CLICK_QUERY = "CLICK_QUERY";
	public static final String TEMPLATE_SCROLL = "SCROLL";
	public static final String TEMPLATE_CLICK_CHECKBOX_OK = "click-checkbox-ok";
	public static final String TEMPLATE_EXIT_CURRENT = "exit_current";
	public static final String TEMPLATE_EXIT_ALL = "exit_all";
	public static final String TEMPLATE_LAUNCH_MANAGER = "launch_manager";
	public static final String TEMPLATE_SCROLL_DOWN = "SCROLL_DOWN";
	public static final String TEMPLATE_EXIT_YES = "EXIT_YES";
	public static final String TEMPLATE_CLICK_VALUE_RECORD = "CLICK_VALUE_RECORD";
	public static final String TEMPLATE_VALIDATION_PC = "VALIDATION_PC";
	public static final String TEMPLATE_SWITCH_RESP = "SWITCH_RESP";
	public static final String TEMPLATE_USER_EXIT_LOV = "USER_EXIT_LOV";
	public static final String TEMPLATE_ALERT_OK = "ALERT_OK";
	public static final String TEMPLATE_LOV = "LOV";
	/**
	 * Name and value differ: this key is looked up as "find_lov" and resolves to FindMenuTemplate,
	 * a class different from those behind LIST_LOV, LOV, LOV_ORG and SPECIAL_LOV.
	 */
	public static final String TEMPLATE_FIND_MENU = "FIND_LOV";
	public static final String TEMPLATE_LIST_LOV = "LIST_LOV";
	public static final String TEMPLATE_LOV_ORG = "LOV_ORG";
	public static final String TEMPLATE_SPECIAL_LOV = "SPECIAL_LOV";
	public static final String TEMPLATE_MENU_SPECIAL = "MENU_SPECIAL";
	public static final String TEMPLATE_DELETE = "DELETE";
	public static final String TEMPLATE_DOWN = "DOWN";
	public static final String TEMPLATE_MENU_TRANSLATION = "MENU_TRANSLATION";
	public static final String TEMPLATE_OK_TRANSLATION = "OK_TRANSLATION";
	public static final String TEMPLATE_TRANSLATION = "TRANSLATION";
	public static final String TEMPLATE_USER_EXIT_CHOICE_NEW = "USER_EXIT_CHOICE_NEW";
	public static final String TEMPLATE_USER_EXIT_CHOICE_NO = "USER_EXIT_CHOICE_NO";
	public static final String TEMPLATE_USER_EXIT_CHOICE_DELETE = "USER_EXIT_CHOICE_DELETE";
	public static final String TEMPLATE_MENU_CUSTOM_VIEW_REQUESTS = "MENU_CUSTOM_VIEW_REQUESTS";
	public static final String TEMPLATE_MENU_CUSTOM_CLEAR_BLOCK = "MENU_CUSTOM_CLEAR_BLOCK";
	public static final String TEMPLATE_USER_EXIT_CHOICE_CANCEL = "USER_EXIT_CHOICE_CANCEL";
	public static final String TEMPLATE_USER_EXIT_CHOICE_FLEX_ACCEPT = "USER_EXIT_CHOICE_FLEX_ACCEPT";
	public static final String TEMPLATE_CLOSE_SINGLE_FORM = "CLOSE_SINGLE_FORM";
	public static final String TEMPLATE_NO_CLOSE_FORM = "NO_CLOSE_FORM";
	public static final String TEMPLATE_CLEAR_BLOCK = "CLEAR_BLOCK";
	public static final String TEMPLATE_MENU_CUSTOM = "MENU_CUSTOM";
	public static final String TEMPLATE_EDIT_EVENT = "EDIT_EVENT";
	public static final String TEMPLATE_CLEAR_ITEM = "CLEAR_ITEM";
	public static final String TEMPLATE_USER_DEFINE = "USER_DEFINE";
	public static final String TEMPLATE_NO_CLEAR_BLOCK = "NO_CLEAR_BLOCK";
	public static final String TEMPLATE_NO_OPEN_FORM = "NO_OPEN_FORM";
	/**
	 * Shares its object with DEFAULT_TEMPLATE_LOGIN, and OPEN_FORM below shares with
	 * DEFAULT_TEMPLATE_OPEN_FORM.
	 */
	public static final String TEMPLATE_LOGIN = "LOGIN";
	public static final String TEMPLATE_OPEN_FORM = "OPEN_FORM";
	public static final String TEMPLATE_COUNTER_DEFINE = "COUNTER_DEFINE";
	public static final String TEMPLATE_COUNTER_USE = "COUNTER_USE";
	public static final String TEMPLATE_COUNTER_MOVE = "COUNTER_MOVE";
	public static final String TEMPLATE_NO_LOGIN = "NO_LOGIN";
	public static final String TEMPLATE_NO_SAVE_FORM = "NO_SAVE_FORM";
	public static final String TEMPLATE_USER_EXIT_CHOICE_VALIDATE = "USER_EXIT_CHOICE_VALIDATE";
	

}
