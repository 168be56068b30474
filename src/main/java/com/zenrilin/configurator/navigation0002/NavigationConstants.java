package com.zenrilin.configurator.navigation0002;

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
    public static final EngineType.Enum ENGINE_TYPE_XUL = EngineType.XUL;
    public static final EngineType.Enum ENGINE_TYPE_FORMS_PLAYBACK = EngineType.FORMS_PLAYBACK;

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
}
