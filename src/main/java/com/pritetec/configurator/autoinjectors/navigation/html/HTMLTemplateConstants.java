/*
 * Defines the template names: upper-case keys that HTMLTemplateManager lower-cases when it
 * registers each template implementation. Lookups go through getTemplate, which lower-cases the
 * requested name, so callers may use any case. Each constant's value is distinct, so each one maps
 * to exactly one registry entry.
 */
package com.pritetec.configurator.autoinjectors.navigation.html;

/**
 * Interface fields are implicitly public static final, so implementing this interface only brings
 * these names into scope.
 */
public interface HTMLTemplateConstants {

	public static final String TEMPLATE_INPUT = "INPUT";
	public static final String TEMPLATE_INPUT_SUBMIT = "INPUT_SUBMIT";
	public static final String TEMPLATE_BUTTON = "BUTTON";
	public static final String TEMPLATE_LOAD_URL = "LOAD_URL";
	public static final String TEMPLATE_ANCHOR = "ANCHOR";
	public static final String TEMPLATE_ANCHOR_IMAGE = "ANCHOR_IMAGE";
	public static final String TEMPLATE_SELECT = "SELECT";
	public static final String TEMPLATE_RADIOBUTTON = "RADIOBUTTON";
	public static final String TEMPLATE_SPAN = "SPAN";
	public static final String TEMPLATE_CHECKBOX = "CHECKBOX";
	public static final String TEMPLATE_LOV = "LOV";
	public static final String TEMPLATE_LOOKUP = "LOOKUP";
	public static final String TEMPLATE_RESET_LOOKUP = "RESET_LOOKUP";
	public static final String TEMPLATE_TEXTAREA = "TEXTAREA";
	public static final String TEMPLATE_DOM_LOADING = "DOM_LOADING";
	public static final String TEMPLATE_AREA = "AREA";
	public static final String TEMPLATE_OPEN_WINDOW = "OPEN_WINDOW";
	public static final String TEMPLATE_CLOSE_WINDOW = "CLOSE_WINDOW";
	public static final String TEMPLATE_SLEEP = "SLEEP";
	public static final String TEMPLATE_PARENT_ANCHOR = "PARENT_ANCHOR";
	public static final String TEMPLATE_LOOKUP_BLANK = "LOOKUP_BLANK";
	public static final String TEMPLATE_NO_DOM_LOADING = "NO_DOM_LOADING";
	public static final String TEMPLATE_REPEAT_IF_NOT_FOUND = "REPEAT_IF_NOT_FOUND";
	public static final String TEMPLATE_END_REPEAT_IF_NOT_FOUND = "END_REPEAT_IF_NOT_FOUND";
	public static final String TEMPLATE_ZOOM = "ZOOM";
	/**
	 * The value is "ZOOM_IMAGE", not the constant's name, and it is the value that callers must
	 * supply.
	 */
	public static final String TEMPLATE_ZOOM_BY_IMAGE = "ZOOM_IMAGE";
	public static final String TEMPLATE_ZOOM_NO_ANCHOR = "ZOOM_NO_ANCHOR";
	/**
	 * The V2 names register the same zoom classes as their base names, but with the anchor flag
	 * set.
	 */
	public static final String TEMPLATE_ZOOM_V2 = "ZOOM_V2";
	public static final String TEMPLATE_ZOOM_BY_IMAGE_V2 = "ZOOM_IMAGE_V2";
	public static final String TEMPLATE_ZOOM_NO_ANCHOR_V2 = "ZOOM_NO_ANCHOR_V2";
	
	
}
