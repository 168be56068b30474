/*
 * Stand-in for the application server's weblogic.auddi.util.uuid.UUID (no such jar is served):
 * only the member the project calls, handing on to java.util.UUID.
 */
package weblogic.auddi.util.uuid;

public class UUID {

	public static String uuidGen() {
		return java.util.UUID.randomUUID().toString();
	}
}
