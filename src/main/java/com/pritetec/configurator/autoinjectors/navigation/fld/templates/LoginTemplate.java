/*
 * Produces the FLD sign-on sequence. It first checks that responsibility, userName and password
 * are all non-blank. It then activates the sign-on window, types the user name and password,
 * connects, picks the responsibility from its list and deactivates the window.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class LoginTemplate implements Template
{
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	
	@Override
	public String getOutput(Properties properties) throws Exception
	{
    StringBuffer output = new StringBuffer("");
		String resp = properties.getProperty("responsibility");
    String userName = properties.getProperty("userName");
    String password = properties.getProperty("password");

    // A missing or blank property aborts with an exception; the checks run in the order
    // responsibility, user name, password, so only the first failure is reported.
    if (resp==null || resp.trim().equalsIgnoreCase(""))
    {
      throw new Exception ("FLD generation error: no responsibility is set up.");
    } 
    if (userName==null || userName.trim().equalsIgnoreCase(""))
    {
      throw new Exception ("FLD generation error: no userName is set up.");
    } 
    if (password==null || password.trim().equalsIgnoreCase(""))
    {
      throw new Exception ("FLD generation error: no password is set up.");
    }
    output.append("# LOGIN " + "\n");
    output.append("WINDOW FNDSCSGN SIGNON_WINDOW ACTIVATE 1" + "\n");
    // User name and password are written unquoted, while the responsibility is quoted in its LOV
    // line.
    output.append("VALUE FNDSCSGN SIGNON USERNAME 1 " + userName + "\n");					
    output.append("KEY Next_item" + "\n");
    output.append("VALUE FNDSCSGN SIGNON PASSWORD 1 " + password + "\n");					
    output.append("CLICK FNDSCSGN SIGNON CONNECT_BUTTON 1 MOUSE" + "\n");					
    output.append("USER_EXIT LOV Responsibilities \"" + resp + "\"" + "\n");
    output.append("WINDOW FNDSCSGN SIGNON_WINDOW DEACTIVATE 1" + "\n");

		return output.toString();	
	}
}
