package com.zenrilin.configurator.navigation0003;

/**
 * Constants class for Navigation
 */
public class NavigationConstants {

    public static final MapperUseType.Enum MAPPER_USE_TYPE_UNDEFINED = MapperUseType.UNDEFINED;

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
}
