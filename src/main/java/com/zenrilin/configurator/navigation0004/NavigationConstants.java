package com.zenrilin.configurator.navigation0004;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants class for Navigation
 */
public class NavigationConstants {

    /**
     * A String, as in navigation0001: FLDFORM is not a navigation type of this format.
     */
    public static final String TYPE_FLDFORM = "FLDFORM";
    public static final NavigationType.Enum TYPE_NEWFLDFORM = NavigationType.NEWFLDFORM;
    public static final NavigationType.Enum TYPE_HTMLFORM = NavigationType.HTMLFORM;
    public static final ControlFlowType.Enum CONTROL_FLOW_TYPE_IF = ControlFlowType.IF;
    public static final ControlFlowType.Enum CONTROL_FLOW_TYPE_REPEAT = ControlFlowType.REPEAT;
    public static final MapperUseType.Enum MAPPER_USE_TYPE_UNDEFINED = MapperUseType.UNDEFINED;
    public static final MapperUseType.Enum MAPPER_USE_TYPE_DEFINE = MapperUseType.DEFINE;
    public static final MapperUseType.Enum MAPPER_USE_TYPE_UPDATE = MapperUseType.UPDATE;

    /**
     * A name with no matching enum value throws Error rather than an Exception, so a catch
     * (Exception) block does not stop it.
     */
    public static NavigationType.Enum getTypeEnum(String navigationType) {
        final NavigationType.Enum toReturn = NavigationType.Enum.forString(navigationType);
        if (null == toReturn) {
            throw new Error("Invalid navigationType = " + navigationType);
        }
        return toReturn;
    }

    /**
     * A name with no matching engine type throws Error rather than an Exception, so a catch
     * (Exception) block does not stop it.
     */
    public static EngineType.Enum getEngineTypeEnum(String engineType) {
        final EngineType.Enum toReturn = EngineType.Enum.forString(engineType);
        if (null == toReturn) {
            throw new Error("Invalid engineType = " + engineType);
        }
        return toReturn;
    }

    /**
     * A name with no matching control flow type throws Error rather than an Exception, so a catch
     * (Exception) block does not stop it.
     */
    public static ControlFlowType.Enum getControlFlowTypeEnum(String controlFlowType) {
        final ControlFlowType.Enum toReturn = ControlFlowType.Enum.forString(controlFlowType);
        if (null == toReturn) {
            throw new Error("Invalid controlFlowType = " + controlFlowType);
        }
        return toReturn;
    }

    /**
     * A name with no matching mapper use type throws Error rather than an Exception, so a catch
     * (Exception) block does not stop it.
     */
    public static MapperUseType.Enum getMapperTypeEnum(String mapperUseType) {
        final MapperUseType.Enum toReturn = MapperUseType.Enum.forString(mapperUseType);
        if (null == toReturn) {
            throw new Error("Invalid mapperUseType = " + mapperUseType);
        }
        return toReturn;
    }

    public static List<ControlFlowType.Enum> getValidControlFlowTypes() {
        List<ControlFlowType.Enum> toReturn = new ArrayList<ControlFlowType.Enum>();
        for (int i = 1; i <= ControlFlowType.Enum.table.lastInt(); i++) {
            toReturn.add(ControlFlowType.Enum.forInt(i));
        }
        return Collections.unmodifiableList(toReturn);
    }

    /**
     * The section id of a control flow step: its type followed by its number, e.g. "REPEAT2"
     * (NavigationFactory.getNumberOfSection reads the number back).
     */
    public static String generateSectionID(ControlFlow controlFlow) {
        return controlFlow.getType().toString() + controlFlow.getId();
    }

    /**
     * The reverse of generateSectionID, in any case: the longest control flow type the id starts
     * with, then the number. An id that is not of this form gives null, or throws Error when
     * throwIfInvalid is set.
     */
    public static ControlFlow parseControlFlowSectionID(String sectionId, boolean throwIfInvalid) {
        String id = (sectionId == null) ? "" : sectionId.trim().toUpperCase();
        ControlFlowType.Enum type = null;
        for (int i = 1; i <= ControlFlowType.Enum.table.lastInt(); i++) {
            ControlFlowType.Enum candidate = ControlFlowType.Enum.forInt(i);
            if (id.startsWith(candidate.toString()) && (type == null || candidate.toString().length() > type.toString().length())) {
                type = candidate;
            }
        }
        try {
            ControlFlow toReturn = ControlFlow.Factory.newInstance();
            toReturn.setId(Integer.parseInt(id.substring(type.toString().length()).trim()));
            toReturn.setType(type);
            return toReturn;
        } catch (Exception e) {
            if (throwIfInvalid) {
                throw new Error("Invalid control flow section id = '" + sectionId + "'");
            }
            return null;
        }
    }

    /**
     * The step arguments under the names of the old numbered parameters: prefix + "1" for the
     * first argument, prefix + "2" for the second, and so on.
     */
    public static Map<String, String> getNavigationStepArgumentsAsOldProperties(String prefix, NavigationStep step) {
        Map<String, String> toReturn = new HashMap<String, String>();
        if (step.getArguments() != null) {
            String[] arguments = step.getArguments().getArgumentArray();
            for (int i = 0; i < arguments.length; i++) {
                toReturn.put(prefix + (i + 1), arguments[i]);
            }
        }
        return toReturn;
    }
}
