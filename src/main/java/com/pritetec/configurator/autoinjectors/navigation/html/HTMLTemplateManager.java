/*
 * Keeps a process-wide registry from lower-cased template names to HTMLTemplate instances and
 * resolves a name to its instance. The static block fills the map once, when the class is
 * initialised, with one instance for each of the 30 constants in HTMLTemplateConstants. Every
 * later getTemplate call for a name returns that same shared instance. Implementations are
 * therefore reused across every navigation step, and the only per-instance configuration is the
 * anchor flag set here.
 */
package com.pritetec.configurator.autoinjectors.navigation.html;

import com.pritetec.configurator.autoinjectors.navigation.html.templates.HTMLTemplate;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateAnchor;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateAnchorImage;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateArea;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateButton;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateCheckBox;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateCloseWindow;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateDOMLoading;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateEndRepeatIfNotFound;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateInput;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateInputSubmit;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateLOV;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateLoadURL;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateLookup;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateLookupBlank;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateNoDOMLoading;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateOpenWindow;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateParentAnchor;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateRadioButton;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateRepeatIfNotFound;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateResetLookup;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateSelect;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateSleep;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateSpan;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateTextArea;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateZoom;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateZoomByImage;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.TemplateZoomNoAnchor;

import java.util.HashMap;
import java.util.Map;

/**
 * getTemplates is static, but getTemplate is an instance method that reads the same static map, so
 * every manager instance sees one registry.
 */
public class HTMLTemplateManager {

	/**
	 * Keys must be lower case, because getTemplate lower-cases the requested name before the
	 * lookup, so a mixed-case key would never be found.
	 */
	private static final Map<String, HTMLTemplate> templates = new HashMap<String, HTMLTemplate>();
	
	/**
	 * Runs once, when the class is initialised; each put uses a distinct key, so no registration
	 * replaces an earlier one.
	 */
	static 
	{
		// Make sure all keys are lowercase
		HTMLTemplate template = new TemplateInput();
		templates.put(HTMLTemplateConstants.TEMPLATE_INPUT.toLowerCase(), template);
		
		template = new TemplateButton();
		templates.put(HTMLTemplateConstants.TEMPLATE_BUTTON.toLowerCase(), template);
		
		template = new TemplateLoadURL();
		templates.put(HTMLTemplateConstants.TEMPLATE_LOAD_URL.toLowerCase(), template);
		
		template = new TemplateAnchor();
		templates.put(HTMLTemplateConstants.TEMPLATE_ANCHOR.toLowerCase(), template);
		
		template = new TemplateSelect();
		templates.put(HTMLTemplateConstants.TEMPLATE_SELECT.toLowerCase(), template);
		
		template = new TemplateAnchorImage();
		templates.put(HTMLTemplateConstants.TEMPLATE_ANCHOR_IMAGE.toLowerCase(), template);
		
		template = new TemplateOpenWindow();
		templates.put(HTMLTemplateConstants.TEMPLATE_OPEN_WINDOW.toLowerCase(), template);
		
		template = new TemplateCloseWindow();
		templates.put(HTMLTemplateConstants.TEMPLATE_CLOSE_WINDOW.toLowerCase(), template);
		
		template = new TemplateRadioButton();
		templates.put(HTMLTemplateConstants.TEMPLATE_RADIOBUTTON.toLowerCase(), template);
		
		template = new TemplateSpan();
		templates.put(HTMLTemplateConstants.TEMPLATE_SPAN.toLowerCase(), template);
		
		template = new TemplateCheckBox();
		templates.put(HTMLTemplateConstants.TEMPLATE_CHECKBOX.toLowerCase(), template);
		
		template = new TemplateLOV();
		templates.put(HTMLTemplateConstants.TEMPLATE_LOV.toLowerCase(), template);
		
		template = new TemplateLookup();
		templates.put(HTMLTemplateConstants.TEMPLATE_LOOKUP.toLowerCase(), template);
		
		template = new TemplateResetLookup();
		templates.put(HTMLTemplateConstants.TEMPLATE_RESET_LOOKUP.toLowerCase(), template);
		
		template = new TemplateSleep();
		templates.put(HTMLTemplateConstants.TEMPLATE_SLEEP.toLowerCase(), template);
		
		template = new TemplateTextArea();
		templates.put(HTMLTemplateConstants.TEMPLATE_TEXTAREA.toLowerCase(), template);
		
		template = new TemplateDOMLoading();
		templates.put(HTMLTemplateConstants.TEMPLATE_DOM_LOADING.toLowerCase(), template);
		
		template = new TemplateParentAnchor();
		templates.put(HTMLTemplateConstants.TEMPLATE_PARENT_ANCHOR.toLowerCase(), template);
		
		template = new TemplateLookupBlank();
		templates.put(HTMLTemplateConstants.TEMPLATE_LOOKUP_BLANK.toLowerCase(), template);
				
		template = new TemplateNoDOMLoading();
		templates.put(HTMLTemplateConstants.TEMPLATE_NO_DOM_LOADING.toLowerCase(), template);
		
		template = new TemplateRepeatIfNotFound();
		templates.put(HTMLTemplateConstants.TEMPLATE_REPEAT_IF_NOT_FOUND.toLowerCase(), template);
		
		template = new TemplateEndRepeatIfNotFound();
		templates.put(HTMLTemplateConstants.TEMPLATE_END_REPEAT_IF_NOT_FOUND.toLowerCase(), template);
				
		template = new TemplateZoom();
		templates.put(HTMLTemplateConstants.TEMPLATE_ZOOM.toLowerCase(), template);
		
		// This is a second TemplateZoom object with the anchor flag on, so "zoom" and "zoom_v2"
		// hold separately configured instances rather than one shared object.
		template = new TemplateZoom();
		((TemplateZoom) template).setIsAnchor(true);
		templates.put(HTMLTemplateConstants.TEMPLATE_ZOOM_V2.toLowerCase(), template);
		
		template = new TemplateZoomNoAnchor();
		templates.put(HTMLTemplateConstants.TEMPLATE_ZOOM_NO_ANCHOR.toLowerCase(), template);
		
		// The same pattern as for ZOOM_V2: a separate TemplateZoomNoAnchor instance with the
		// anchor flag on, registered under the V2 name.
		template = new TemplateZoomNoAnchor();
		((TemplateZoomNoAnchor) template).setIsAnchor(true);
		templates.put(HTMLTemplateConstants.TEMPLATE_ZOOM_NO_ANCHOR_V2.toLowerCase(), template);
		
		template = new TemplateZoom();
		
		template = new TemplateZoomByImage();
		templates.put(HTMLTemplateConstants.TEMPLATE_ZOOM_BY_IMAGE.toLowerCase(), template);
		
		// A separate TemplateZoomByImage instance with the anchor flag on; the non-V2 instance
		// registered above keeps its default setting.
		template = new TemplateZoomByImage();
		((TemplateZoomByImage) template).setIsAnchor(true);
		templates.put(HTMLTemplateConstants.TEMPLATE_ZOOM_BY_IMAGE_V2.toLowerCase(), template);
		
		template = new TemplateArea();
		templates.put(HTMLTemplateConstants.TEMPLATE_AREA.toLowerCase(), template);
		
		template = new TemplateInputSubmit();
		templates.put(HTMLTemplateConstants.TEMPLATE_INPUT_SUBMIT.toLowerCase(), template);
	}
	
	/**
	 * Returns the live registry map itself, so any put or remove by a caller changes what
	 * getTemplate resolves from then on.
	 */
	public static Map<String, HTMLTemplate> getTemplates() {
		return templates;
	}

	/**
	 * Resolves a template name case-insensitively and ignores surrounding whitespace; for example,
	 * "  Anchor " becomes "anchor" and returns the TemplateAnchor instance.
	 */
	public HTMLTemplate getTemplate(String templateName) throws Exception {
		// A null name fails here, on trim(), with a NullPointerException rather than the
		// descriptive exception below.
		HTMLTemplate template=templates.get(templateName.trim().toLowerCase());
		if (template==null) {
			// The message quotes the name exactly as passed in, before trimming or lower-casing.
			String errMsg="There is no template in the repository defined for the template name: '"+templateName+"'";
			throw new Exception (errMsg);
		}
		return template;
	}
	
	
}
