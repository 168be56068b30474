/*
 * Turns inventory and RSC column type names into their enum values, and fails hard on any name
 * that has no match.
 */
package com.zenrilin.configurator.inventory0005;

public abstract class InventoryConstants {

	public static RscColumnType.Enum getRscColumnTypeEnum(String rscColumnType){
		RscColumnType.Enum toReturn = RscColumnType.Enum.forString(rscColumnType);
		// An unmatched name throws Error rather than an Exception, so a catch (Exception) block
		// does not stop it.
		if (null == toReturn){
			throw new Error("Invalid rscColumnType = " + rscColumnType);
		}

		return toReturn;
	}

	public static InventoryType.Enum getTypeEnum(String inventoryType) {
		InventoryType.Enum toReturn = InventoryType.Enum.forString(inventoryType);
		if (null == toReturn){
			throw new Error("Invalid inventoryType = " + inventoryType);
		}

		return toReturn;
	}
}
