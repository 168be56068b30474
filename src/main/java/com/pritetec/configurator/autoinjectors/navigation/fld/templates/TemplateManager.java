/*
 * Builds, once at class initialisation, a single registry that maps lowercased keys from
 * TemplateConstants to Template objects, and serves lookups from it. The static block fills the
 * map before any method can run. getDefaultTemplate and getTemplate lowercase the caller's key and
 * throw when nothing matches, while getQueryTemplate fetches its one entry directly. Because the
 * map is static, every TemplateManager instance and every caller of getTemplates shares the same
 * entries and objects. The remaining methods build fixed command lines ending in a newline and use
 * no registry state.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The instance methods read only static state, so creating several managers gives no separate
 * registries.
 */
public class TemplateManager {

    /**
     * Keys are always stored lowercased; a key added without lowercasing could never be found by
     * getTemplate or getDefaultTemplate, which lowercase their argument. One value object may sit
     * under several keys.
     */
    private final static Map<String,Template> defaultTemplates  = new HashMap<String,Template>();
    
    /**
     * Runs once when the class is initialised. A put with an equal key overwrites the earlier
     * entry, so each lowercased constant used here must be unique.
     */
    static
    {
        // Reused for each registration; the map keeps the object put, so reassigning this variable
        // leaves earlier entries untouched.
        Template template;
        
        // The three text-like field types get separate TextTemplate instances rather than one
        // shared object.
        template = new TextTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_STRING_FIELD_TYPE.toLowerCase(), template);
        
        template = new TextTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_NUMBER_FIELD_TYPE.toLowerCase(), template);
        
        template = new TextTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_DATE_FIELD_TYPE.toLowerCase(), template);
        
        // Checkbox, both radio spellings and combobox all use CheckBoxTemplate, each key with its
        // own instance.
        template = new CheckBoxTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_CHECKBOX_FIELD_TYPE.toLowerCase(), template);
        
        template = new CheckBoxTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_CHECKBOX_FIELD_TYPE2.toLowerCase(), template);
        
        template = new CheckBoxTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_RADIOBOX_FIELD_TYPE.toLowerCase(), template);
        
        template = new CheckBoxTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_RADIOBOX2_FIELD_TYPE.toLowerCase(), template);
        
        template = new CheckBoxTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_COMBOBOX_FIELD_TYPE.toLowerCase(), template);
        
        // "BUTTON" is stored as "button".
        template = new ButtonTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_BUTTON_FIELD_TYPE.toLowerCase(), template);
        
        // Held in its own variable because the same instance is registered again under
        // TEMPLATE_LOGIN further down, after 'template' has been reassigned many times.
        LoginTemplate loginTemplate = new LoginTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_LOGIN.toLowerCase(), loginTemplate);
        
        // Likewise kept for the second registration under TEMPLATE_OPEN_FORM.
        OpenFormTemplate openFormTemplate = new OpenFormTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_OPEN_FORM.toLowerCase(), openFormTemplate);
        
        template = new SaveFormTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_SAVE_FORM.toLowerCase(), template);
        // Second key for the same SaveFormTemplate object, so "save_form" and
        // "default_template_save_form" return one instance.
        defaultTemplates.put(TemplateConstants.TEMPLATE_SAVE_FORM.toLowerCase(), template);
        
        template = new CloseFormTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLOSE_FORM.toLowerCase(), template);
        
        template = new QueryTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_QUERY_MODE.toLowerCase(), template);
        
        // Two separate DFFTemplate instances, for "value_set" and "dff".
        template = new DFFTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_DFF_TYPE.toLowerCase(), template);
        
        template = new DFFTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_DFF2_TYPE.toLowerCase(), template);
        
        template = new DFFTextTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_DFF_TEXT_TYPE.toLowerCase(), template);
        
        template = new TabTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_TAB_TYPE.toLowerCase(), template);
        
        template = new ClickCheckBoxTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLICK_CHECKBOX.toLowerCase(), template);
        
        template = new TabSectionTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_TABSECTION_TYPE.toLowerCase(), template);
        
        template = new ClickRadioButtonTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLICK_RADIOBUTTON.toLowerCase(), template);
        
        
        
        template = new ButtonYesTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_BUTTON_YES.toLowerCase(), template);
        
        template = new OKTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_OK.toLowerCase(), template);
        
        template = new FindMenuTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_FIND_MENU.toLowerCase(), template);

        // The constructor flag is false for "validation" and true for "validation_size"; otherwise
        // the two entries are the same class.
        template = new ValidationTemplate(false);
        defaultTemplates.put(TemplateConstants.TEMPLATE_VALIDATION.toLowerCase(), template);
        template = new ValidationTemplate(true);
        defaultTemplates.put(TemplateConstants.TEMPLATE_VALIDATION_SIZE.toLowerCase(), template);

        
        template = new AlertYesTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_ALERT_YES.toLowerCase(), template);
        
        template = new ClickQueryTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLICK_QUERY.toLowerCase(), template);

        // "list_lov" maps to LOV3ARGSTemplate, a different class from the "lov" entry further
        // down.
        template = new LOV3ARGSTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_LIST_LOV.toLowerCase(), template);

        template = new ClickTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLICK.toLowerCase(), template);
        
        template = new ScrollTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_SCROLL.toLowerCase(), template);
        
        template = new LOVOrgTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_LOV_ORG.toLowerCase(), template);
        
        template = new ValidationAdvancedTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_VALIDATION_ADV.toLowerCase(), template);
        
        template = new InternalTemplate();
        defaultTemplates.put(TemplateConstants.INTERNAL_FIELD.toLowerCase(), template);
        
        template = new ClickCheckBoxOkTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLICK_CHECKBOX_OK.toLowerCase(), template);
        
        template = new ExitCurrentTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_EXIT_CURRENT.toLowerCase(), template);
        
        template = new ExitAllTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_EXIT_ALL.toLowerCase(), template);
        
        template = new LaunchManagerTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_LAUNCH_MANAGER.toLowerCase(), template);
        
        template = new ScrollDownTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_SCROLL_DOWN.toLowerCase(), template);
        
        template = new ExitYesTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_EXIT_YES.toLowerCase(), template);
        
        template = new ClickValueRecordTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLICK_VALUE_RECORD.toLowerCase(), template);

        template = new ValidationPCTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_VALIDATION_PC.toLowerCase(), template);
        
        template = new SwitchRespTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_SWITCH_RESP.toLowerCase(), template);
        
        template = new UserExitLOVTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_LOV.toLowerCase(), template);
        
        template = new AlertOkTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_ALERT_OK.toLowerCase(), template);
        
        template = new LOVTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_LOV.toLowerCase(), template);
        
        template = new ListItemTemplate();
        defaultTemplates.put(TemplateConstants.DEFAULT_TEMPLATE_LIST_ITEM_FIELD_TYPE.toLowerCase(), template);

        template = new MenuSpecialTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_MENU_SPECIAL.toLowerCase(), template);
        
        template = new DeleteTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_DELETE.toLowerCase(), template);
        
        template = new DownTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_DOWN.toLowerCase(), template);

        template = new SpecialLOVTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_SPECIAL_LOV.toLowerCase(), template);
        
        template = new MenuTranslationTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_MENU_TRANSLATION.toLowerCase(), template);
        
        template = new OKTranslationTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_OK_TRANSLATION.toLowerCase(), template);

        template = new TranslationTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_TRANSLATION.toLowerCase(), template);
        
        template = new UserExitChoiceNewTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_CHOICE_NEW.toLowerCase(), template);
        
        template = new UserExitChoiceNoTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_CHOICE_NO.toLowerCase(), template);
        
        template = new MenuCustomViewRequestsTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_MENU_CUSTOM_VIEW_REQUESTS.toLowerCase(), template);
        
        template = new UserExitChoiceDeleteTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_CHOICE_DELETE.toLowerCase(), template);
        
        template = new MenuCustomClearBlockTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_MENU_CUSTOM_CLEAR_BLOCK.toLowerCase(), template);
        
        template = new UserExitChoiceCancelTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_CHOICE_CANCEL.toLowerCase(), template);
        
        template = new UserExitChoiceFlexAcceptTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_CHOICE_FLEX_ACCEPT.toLowerCase(), template);
        
        template = new CloseSingleFormTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLOSE_SINGLE_FORM.toLowerCase(), template);
        
        template = new NoCloseFormTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_NO_CLOSE_FORM.toLowerCase(), template);
        
        template = new ClearBlockTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLEAR_BLOCK.toLowerCase(), template);
        
        template = new MenuCustomTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_MENU_CUSTOM.toLowerCase(), template);
        
        template = new DFFEditEventTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_EDIT_EVENT.toLowerCase(), template);
        
        template = new ClearItemTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_CLEAR_ITEM.toLowerCase(), template);
        
        template = new UserDefineTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_DEFINE.toLowerCase(), template);

        template = new ValidationWidthTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_VALIDATION_WIDTH.toLowerCase(), template);

        template = new NoClearBlockTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_NO_CLEAR_BLOCK.toLowerCase(), template);
        
        template = new NoOpenFormTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_NO_OPEN_FORM.toLowerCase(), template);
        
        // Same object as under "default_template_login".
        defaultTemplates.put(TemplateConstants.TEMPLATE_LOGIN.toLowerCase(), loginTemplate);
        
        template = new CounterDefineTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_COUNTER_DEFINE.toLowerCase(), template);
        
        template = new CounterUseTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_COUNTER_USE.toLowerCase(), template);
        
        template = new CounterMoveTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_COUNTER_MOVE.toLowerCase(), template);
        
        // Same object as under "default_template_open_form".
        defaultTemplates.put(TemplateConstants.TEMPLATE_OPEN_FORM.toLowerCase(), openFormTemplate);
        
        template = new NoLoginTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_NO_LOGIN.toLowerCase(), template);
        
        template = new NoSaveFormTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_NO_SAVE_FORM.toLowerCase(), template);
        
        template = new UserExitChoiceValidateTemplate();
        defaultTemplates.put(TemplateConstants.TEMPLATE_USER_EXIT_CHOICE_VALIDATE.toLowerCase(), template);

    }
    
    /**
     * Returns the live static map, not a copy; a put or remove through it changes what every later
     * lookup returns.
     */
    public static Map<String,Template> getTemplates()
    {
        return defaultTemplates;
    }
    
    /**
     * Fixed command text; the trailing newline lets callers append commands one per line.
     */
    public String getClearBlockCommand()
    {
        return "MENU CUSTOM CLEAR BLOCK\n";
    }

    /**
     * Same pattern as getClearBlockCommand.
     */
    public String getClearRecordCommand()
    {
        return "MENU CUSTOM CLEAR RECORD\n";
    }

    /**
     * Builds "CLICK <formName> <blockName> <fieldName> 1\n" from three properties; for example
     * formName=F1, blockName=B1, fieldName=X gives "CLICK F1 B1 X 1\n". A missing property comes
     * back null from getProperty and is appended as the text "null".
     */
    public String getClickCommand(Properties properties) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CLICK ");
        buffer.append(properties.getProperty("formName"));
        buffer.append(" ");
        buffer.append(properties.getProperty("blockName"));
        buffer.append(" ");
        buffer.append(properties.getProperty("fieldName"));
        buffer.append(" 1\n");
        return buffer.toString();
    }

	/**
	 * Lowercases but does not trim: "Check Box" finds "check box", but " string" with a leading
	 * space matches nothing and throws. A null type fails with NullPointerException in toLowerCase
	 * before the check, and the error message quotes the type as passed.
	 */
	public Template getDefaultTemplate(String type) throws Exception {
		Template result = defaultTemplates.get(type.toLowerCase());
		if (result==null)
		{
			String errMsg = "FLD generation error, there is no template in the repository defined for the type: '"+type+"'";
			throw new Exception(errMsg);
		}
		return result;
	}
	
	public QueryTemplate getQueryTemplate() {
		// No toLowerCase here; this works only because DEFAULT_TEMPLATE_QUERY_MODE is already
		// "query_mode". The cast holds for the QueryTemplate put in the static block; if that
		// entry is removed or replaced through getTemplates, this returns null or throws
		// ClassCastException.
		QueryTemplate result = (QueryTemplate)defaultTemplates.get(TemplateConstants.DEFAULT_TEMPLATE_QUERY_MODE);
		return result;
	}
	
	/**
	 * Trims before lowercasing, so "  Save_Form " becomes "save_form" and returns the shared
	 * SaveFormTemplate. An unknown id throws an Exception whose message shows the untrimmed id; a
	 * null id fails with NullPointerException on trim.
	 */
	public Template getTemplate(String templateId) throws Exception {
		Template result = defaultTemplates.get(templateId.trim().toLowerCase());
		if (result==null)
		{
			String errMsg = "FLD generation error, there is no template in the repository defined for the templated id: '"+templateId+"'";
			throw new Exception(errMsg);
		}
		return result;
	}
}
