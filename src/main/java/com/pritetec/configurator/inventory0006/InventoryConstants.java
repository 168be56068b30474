/*
 * Gives short names to the InventoryType and RscColumnType enum values and turns type strings into
 * those enum values, failing hard on unknown strings.
 */
package com.pritetec.configurator.inventory0006;

public abstract class InventoryConstants {

	public static final InventoryType.Enum TYPE_NEWFLDFORM = InventoryType.NEWFLDFORM;
	public static final InventoryType.Enum TYPE_HTMLFORM = InventoryType.HTMLFORM;
	public static final InventoryType.Enum TYPE_OLDTABLE = InventoryType.OLDTABLE;

	public static final RscColumnType.Enum RSC_COLUMN_TYPE_KB = RscColumnType.KB;
	public static final RscColumnType.Enum RSC_COLUMN_TYPE_CONTROL = RscColumnType.CONTROL;
	public static final RscColumnType.Enum RSC_COLUMN_TYPE_CONTROL_START_HEADER = RscColumnType.CONTROL_STARTHEADER;
	public static final RscColumnType.Enum RSC_COLUMN_TYPE_CONTROL_END_HEADER = RscColumnType.CONTROL_ENDHEADER;

	/**
	 * A null from forString means the string matches no value, and that becomes an Error here, so
	 * callers never receive a null type.
	 */
	public static RscColumnType.Enum getRscColumnTypeEnum(String rscColumnType){
		RscColumnType.Enum toReturn = RscColumnType.Enum.forString(rscColumnType);
		if (null == toReturn){
			throw new Error("Invalid rscColumnType = " + rscColumnType);
		}

		return toReturn;
	}

	/**
	 * Same rule as getRscColumnTypeEnum, for inventory types.
	 */
	public static InventoryType.Enum getTypeEnum(String inventoryType) {
		InventoryType.Enum toReturn = InventoryType.Enum.forString(inventoryType);
		if (null == toReturn){
			throw new Error("Invalid inventoryType = " + inventoryType);
		}

		return toReturn;
	}

	/**
	 * True for the plain control type and both header markers, false for KB and any other type; a
	 * null type throws NullPointerException.
	 */
	public static boolean isRscColumnOfTypeControl(RscColumnType.Enum  type){
		return type.equals(RSC_COLUMN_TYPE_CONTROL) 
				|| type.equals(RSC_COLUMN_TYPE_CONTROL_START_HEADER)
				|| type.equals(RSC_COLUMN_TYPE_CONTROL_END_HEADER);
	}
}
