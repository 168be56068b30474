/*
 * Maps each wizard action string to the page to show next, so a caller can turn the action a step
 * submits into a forward target. The steps run in order: pro, massreplace, cur, val, das, seg,
 * ala, cal and bre, then validate when foundation validation is enabled, and finally bwp. Each
 * mapped BACK action points one step earlier and each mapped NEXT action one step later. Save,
 * create, copy, segment upload and segment validation actions go through the processing page
 * first. That page's query string carries a follow-up action, which is itself a key in the same
 * map.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.utility.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract, so it cannot be instantiated directly; every member is static and is read through the
 * class name.
 */
public abstract class FoundationConstants {
    /**
     * Maps to the bwp page, the same target as the final NEXT actions, so generation redisplays
     * that last step.
     */
    public static final String ACTION_GENERATE_BWP = "ACTION_GENERATE_BWP";

    /**
     * Back from the validate step returns to bre.
     */
    public static final String ACTION_VALIDATE_BACK = "ACTION_VALIDATE_BACK";

    /**
     * Next from the validate step goes to bwp, the same page BRE_NEXT reaches directly when
     * validation is disabled.
     */
    public static final String ACTION_VALIDATE_NEXT = "ACTION_VALIDATE_NEXT";

    public static final int ACCOUNTING_SEGMENTS_MIN = 5;

    public static final int ACCOUNTING_SEGMENTS_MAX = 10;

    public static final String INJECTION_TYPE = "injectionType";

    /**
     * This is a static final primitive initialised with a literal, so it is a compile-time
     * constant. Its value is inlined into classes that read it, so changing it only takes effect
     * once those classes are recompiled. The same holds for every String constant here.
     */
    public static final boolean IS_BWP_ENCRYPTED = true;

    /**
     * Its value does not follow the ACTION_ naming of the others, and it has no entry in
     * foundationCurrentStepTargetMapping, so a lookup with it returns null.
     */
    public static final String ACTION_ERROR = "ERROR";

    /**
     * The map's processing-page targets spell out this same file name as a literal rather than
     * using this constant, so renaming the page means changing both.
     */
    public static final String PROCESSING_PAGE = "foundation-processing-step.jsp";

    /**
     * Private, yet the static block below still registers this action and the next one in the
     * public map. Other classes can only use them through their literal string values.
     */
    private static final String ACTION_PRO_IMPORT_XML_SPEC_ERROR = "ACTION_PRO_IMPORT_XML_SPEC_ERROR";
    private static final String ACTION_PRO_COPY_ERROR = "ACTION_PRO_COPY_ERROR";

    /**
     * Target of both create and copy after their trip through the processing page; it resolves to
     * foundation-step-pro.jsp.
     */
    public static final String ACTION_PRO_INIT = "ACTION_PRO_INIT";
    public static final String ACTION_PRO_CREATE = "ACTION_PRO_CREATE";
    public static final String ACTION_PRO_CREATE_ERROR = "ACTION_PRO_CREATE_ERROR";
    public static final String ACTION_PRO_SELECT = "ACTION_PRO_SELECT";
    public static final String ACTION_PRO_IMPORT_XML_SPEC = "ACTION_PRO_IMPORT_XML_SPEC";

    public static final String ACTION_PRO_COPY = "ACTION_PRO_COPY";
    /**
     * The DOS actions have no entries in the map, so resolving any of them returns null.
     */
    public static final String ACTION_DOS_BACK = "ACTION_DOS_BACK";
    public static final String ACTION_DOS_NEXT = "ACTION_DOS_NEXT";
    public static final String ACTION_DOS_CURRENT = "ACTION_DOS_CURRENT";

    public static final String ACTION_CAL_BACK = "ACTION_CAL_BACK";
    public static final String ACTION_CAL_NEXT = "ACTION_CAL_NEXT";
    public static final String ACTION_CAL_SAVE = "ACTION_CAL_SAVE";
    public static final String ACTION_CAL_SAVE_ERROR = "ACTION_CAL_SAVE_ERROR";
    public static final String ACTION_CAL_CURRENT = "ACTION_CAL_CURRENT";

    public static final String ACTION_VAL_BACK = "ACTION_VAL_BACK";
    public static final String ACTION_VAL_NEXT = "ACTION_VAL_NEXT";
    public static final String ACTION_VAL_DOWNLOAD_TEMPLATE = "ACTION_VAL_DOWNLOAD_TEMPLATE";
    public static final String ACTION_VAL_UPLOAD_TEMPLATE = "ACTION_VAL_UPLOAD_TEMPLATE";
    
    /**
     * Like the other upload error actions, it keeps the user on the page of the step that raised
     * it.
     */
    public static final String ACTION_VAL_UPLOAD_TEMPLATE_ERROR = "ACTION_VAL_UPLOAD_TEMPLATE_ERROR";

    public static final String ACTION_DAS_BACK = "ACTION_DAS_BACK";
    public static final String ACTION_DAS_NEXT = "ACTION_DAS_NEXT";
    public static final String ACTION_DAS_SAVE = "ACTION_DAS_SAVE";
    public static final String ACTION_DAS_SAVE_ERROR = "ACTION_DAS_SAVE_ERROR";
    public static final String ACTION_DAS_CURRENT = "ACTION_DAS_CURRENT";

    public static final String ACTION_CUR_BACK = "ACTION_CUR_BACK";
    public static final String ACTION_CUR_NEXT = "ACTION_CUR_NEXT";
    public static final String ACTION_CUR_DOWNLOAD_TEMPLATE = "ACTION_CUR_DOWNLOAD_TEMPLATE";
    
    public static final String ACTION_CUR_UPLOAD_TEMPLATE = "ACTION_CUR_UPLOAD_TEMPLATE";
    
    public static final String ACTION_CUR_UPLOAD_TEMPLATE_ERROR = "ACTION_CUR_UPLOAD_TEMPLATE_ERROR";
    
    public static final String ACTION_SEG_BACK = "ACTION_SEG_BACK";
    public static final String ACTION_SEG_NEXT = "ACTION_SEG_NEXT";
    public static final String ACTION_SEG_DOWNLOAD_TEMPLATE = "ACTION_SEG_DOWNLOAD_TEMPLATE";
    public static final String ACTION_SEG_UPLOAD_TEMPLATE = "ACTION_SEG_UPLOAD_TEMPLATE";
    public static final String ACTION_SEG_UPLOAD_TEMPLATE_ERROR = "ACTION_SEG_UPLOAD_TEMPLATE_ERROR";
    public static final String ACTION_SEG_VALIDATION = "ACTION_SEG_VALIDATION";
    /**
     * Private like the other two, but mapped below back to the seg page.
     */
    private static final String ACTION_SEG_VALIDATION_ERROR = "ACTION_SEG_VALIDATION_ERROR";
    public static final String ACTION_SEG_CURRENT = "ACTION_SEG_CURRENT";

    /**
     * The MAN actions are not registered in the map either, so looking them up returns null.
     */
    public static final String ACTION_MAN_BACK = "ACTION_MAN_BACK";
    public static final String ACTION_MAN_NEXT = "ACTION_MAN_NEXT";
    public static final String ACTION_MAN_CURRENT = "ACTION_MAN_CURRENT";

    public static final String ACTION_REPLACE_BACK = "ACTION_REPLACE_BACK";
    public static final String ACTION_REPLACE_NEXT = "ACTION_REPLACE_NEXT";
    public static final String ACTION_REPLACE_CURRENT = "ACTION_REPLACE_CURRENT";
    public static final String ACTION_REPLACE_DOWNLOAD_TEMPLATE = "ACTION_REPLACE_DOWNLOAD_TEMPLATE";
    public static final String ACTION_REPLACE_UPLOAD_TEMPLATE = "ACTION_REPLACE_UPLOAD_TEMPLATE";
    /**
     * Private; the static block maps it to foundation-massreplace.jsp.
     */
    private static final String ACTION_REPLACE_UPLOAD_TEMPLATE_ERROR = "ACTION_REPLACE_UPLOAD_TEMPLATE_ERROR";

    public static final String ACTION_ALA_BACK = "ACTION_ALA_BACK";
    public static final String ACTION_ALA_NEXT = "ACTION_ALA_NEXT";
    public static final String ACTION_ALA_DOWNLOAD_TEMPLATE = "ACTION_ALA_DOWNLOAD_TEMPLATE";
    public static final String ACTION_ALA_UPLOAD_TEMPLATE = "ACTION_ALA_UPLOAD_TEMPLATE";
    public static final String ACTION_ALA_UPLOAD_TEMPLATE_ERROR = "ACTION_ALA_UPLOAD_TEMPLATE_ERROR";

    public static final String ACTION_BRE_BACK = "ACTION_BRE_BACK";
    public static final String ACTION_BRE_CURRENT = "ACTION_BRE_CURRENT";
    /**
     * Submitting the business rules leaves the wizard pages for foundationOutputBusinessRules.jsp.
     * BRE_OUTPUT_NEXT then leads back to foundation-step-bre.jsp.
     */
    public static final String ACTION_BRE_SUBMIT = "ACTION_BRE_SUBMIT";
    public static final String ACTION_BRE_SUBMIT_ERROR = "ACTION_BRE_SUBMIT_ERROR";
    public static final String ACTION_BRE_OUTPUT_NEXT = "ACTION_BRE_OUTPUT_NEXT";
    public static final String ACTION_BRE_NEXT = "ACTION_BRE_NEXT";

   

    public static final String DOWNLOAD_TEMPLATE_EXPORT_TYPE_PARAMETER = "exportType";

    public static final String AUTO_GENERATED_PROFILE_INCLUSIVE_FILTER_PREFIX = "FOUNDATION";

    public static final String IS_CALENDAR_SETUP = "varName-isSetupCalendar";

    public static final String ACCOUNTING_SEGMENTS_CURRENT = "varAccStructSeg";

    /**
     * The final modifier fixes only the reference; the static block fills the contents once, when
     * the class is initialised. Keys are action strings and values are page paths, some with an
     * action query string. HashMap.get returns null for any action without an entry.
     */
    public static final Map<String, String> foundationCurrentStepTargetMapping = new HashMap<String, String>();

    public static final int maxStepId = 11;

    static {
        // The two locals are reused for every entry, and each key is put exactly once. If a key
        // were put twice, HashMap would keep only the later target, so each action's entry must
        // stay unique.
        String action = FoundationConstants.ACTION_PRO_INIT;
        String targetPage = "foundation-step-pro.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_PRO_CREATE_ERROR;
        targetPage = "foundation-step-pro.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_PRO_COPY_ERROR;
        targetPage = "foundation-step-pro.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_PRO_CREATE;
        // Example: ACTION_PRO_CREATE maps to
        // "foundation-processing-step.jsp?action=ACTION_PRO_INIT". ACTION_PRO_INIT is itself a key
        // here and resolves to foundation-step-pro.jsp, so a create ends back on the pro step.
        targetPage = "foundation-processing-step.jsp?action=" + FoundationConstants.ACTION_PRO_INIT;
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_PRO_COPY;
        targetPage = "foundation-processing-step.jsp?action=" + FoundationConstants.ACTION_PRO_INIT;
        foundationCurrentStepTargetMapping.put(action, targetPage);

        // The pro step has no NEXT action; selecting a project is what moves the wizard forward to
        // the mass-replace page.
        action = FoundationConstants.ACTION_PRO_SELECT;
        targetPage = "foundation-massreplace.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_PRO_IMPORT_XML_SPEC;
        targetPage = "foundation-step-pro.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_PRO_IMPORT_XML_SPEC_ERROR;
        targetPage = "foundation-step-pro.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        // The mass-replace page sits between pro and cur, so its back and next actions bracket it.
        action = FoundationConstants.ACTION_REPLACE_BACK;
        targetPage = "foundation-step-pro.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_REPLACE_NEXT;
        targetPage = "foundation-step-cur.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_REPLACE_UPLOAD_TEMPLATE_ERROR;
        targetPage = "foundation-massreplace.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_REPLACE_DOWNLOAD_TEMPLATE;
        targetPage = "foundation-massreplace.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_REPLACE_CURRENT;
        targetPage = "foundation-massreplace.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        // Back from cur returns to mass replace rather than to pro, keeping the step order intact.
        action = FoundationConstants.ACTION_CUR_BACK;
        targetPage = "foundation-massreplace.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CUR_NEXT;
        targetPage = "foundation-step-val.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CUR_DOWNLOAD_TEMPLATE;
        targetPage = "foundation-step-cur.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CUR_UPLOAD_TEMPLATE;
        targetPage = "foundation-step-cur.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);
        
        action = FoundationConstants.ACTION_CUR_UPLOAD_TEMPLATE_ERROR;
        targetPage = "foundation-step-cur.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);
        
        action = FoundationConstants.ACTION_VAL_BACK;
        targetPage = "foundation-step-cur.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_VAL_NEXT;
        targetPage = "foundation-step-das.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_VAL_DOWNLOAD_TEMPLATE;
        targetPage = "foundation-step-val.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_VAL_UPLOAD_TEMPLATE;
        targetPage = "foundation-step-val.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_VAL_UPLOAD_TEMPLATE_ERROR;
        targetPage = "foundation-step-val.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_DAS_BACK;
        targetPage = "foundation-step-val.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_DAS_NEXT;
        targetPage = "foundation-step-seg.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_DAS_SAVE;
        // Example: ACTION_DAS_SAVE first shows the processing page with action=ACTION_DAS_CURRENT.
        // That key resolves to foundation-step-das.jsp, so a save returns to the same step.
        // ACTION_CAL_SAVE follows the same two hops.
        targetPage = "foundation-processing-step.jsp?action=" + FoundationConstants.ACTION_DAS_CURRENT;
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_DAS_CURRENT;
        targetPage = "foundation-step-das.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_DAS_SAVE_ERROR;
        targetPage = "foundation-step-das.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_BACK;
        targetPage = "foundation-step-das.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_NEXT;
        targetPage = "foundation-step-ala.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_VALIDATION;
        // Unlike the saves, validation's follow-up action is ACTION_SEG_NEXT, which resolves to
        // foundation-step-ala.jsp. A segment validation that goes through the processing page
        // therefore lands on the next step.
        targetPage = "foundation-processing-step.jsp?action=" + FoundationConstants.ACTION_SEG_NEXT;
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_VALIDATION_ERROR;
        targetPage = "foundation-step-seg.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_DOWNLOAD_TEMPLATE;
        targetPage = "foundation-step-seg.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_CURRENT;
        targetPage = "foundation-step-seg.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_UPLOAD_TEMPLATE;
        // The segment upload is the only upload routed through the processing page. Its follow-up
        // ACTION_SEG_CURRENT resolves to foundation-step-seg.jsp, while the other steps' uploads
        // map straight to their own page.
        targetPage = "foundation-processing-step.jsp?action=" + FoundationConstants.ACTION_SEG_CURRENT;
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_SEG_UPLOAD_TEMPLATE_ERROR;
        targetPage = "foundation-step-seg.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_ALA_BACK;
        targetPage = "foundation-step-seg.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_ALA_NEXT;
        targetPage = "foundation-step-cal.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_ALA_DOWNLOAD_TEMPLATE;
        targetPage = "foundation-step-ala.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_ALA_UPLOAD_TEMPLATE;
        targetPage = "foundation-step-ala.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_ALA_UPLOAD_TEMPLATE_ERROR;
        targetPage = "foundation-step-ala.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CAL_BACK;
        targetPage = "foundation-step-ala.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CAL_NEXT;
        targetPage = "foundation-step-bre.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CAL_SAVE;
        targetPage = "foundation-processing-step.jsp?action=" + FoundationConstants.ACTION_CAL_CURRENT;
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CAL_CURRENT;
        targetPage = "foundation-step-cal.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_CAL_SAVE_ERROR;
        targetPage = "foundation-step-cal.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_BRE_BACK;
        targetPage = "foundation-step-cal.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_BRE_CURRENT;
        targetPage = "foundation-step-bre.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_BRE_SUBMIT_ERROR;
        targetPage = "foundation-step-bre.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_BRE_SUBMIT;
        targetPage = "foundationOutputBusinessRules.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_BRE_OUTPUT_NEXT;
        targetPage = "foundation-step-bre.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);

        action = FoundationConstants.ACTION_BRE_NEXT;
        // Config is read only once, during class initialisation, so changing the setting later
        // does not change where BRE_NEXT leads in an already loaded class. An exception thrown
        // here would surface as an ExceptionInInitializerError and leave the class unusable.
        if (Config.isValidationInFoundationEnabled()) {
            targetPage = "foundation-step-validate.jsp";
        } else {
            targetPage = "foundation-step-bwp.jsp";
        }
        foundationCurrentStepTargetMapping.put(action, targetPage);
        
        action = FoundationConstants.ACTION_VALIDATE_BACK;
        targetPage = "foundation-step-bre.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);
        
        // The validate page is reachable only through BRE_NEXT when validation was enabled at
        // class initialisation.
        action = FoundationConstants.ACTION_VALIDATE_NEXT;
        targetPage = "foundation-step-bwp.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);
        
        
        action = FoundationConstants.ACTION_GENERATE_BWP;
        targetPage = "foundation-step-bwp.jsp";
        foundationCurrentStepTargetMapping.put(action, targetPage);
        

    }

}
