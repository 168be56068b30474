/*
 * Wraps an XML-bean navigation document so callers can read and write its name, description,
 * engine type, modules, mapper use type, SVN block and steps through plain getters and setters.
 * Nearly all of these accessors go through the document's nested navigation element, so that
 * element must exist before any of them is called. The no-argument constructor creates it; the
 * other constructor relies on the document it is given already holding one. The numeric id is the
 * one value kept outside the document. Steps can be appended empty, copied from another step
 * without their mappers, or read by index. The whole document can be serialized as it is, or after
 * conversion through the 0003 form into the 0002 form.
 */
package com.pritetec.configurator.domain;

import com.zenrilin.configurator.navigation0004.ControlFlow;
import com.zenrilin.configurator.navigation0004.EngineType;
import com.zenrilin.configurator.navigation0004.MapperUseType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationDocument;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.zenrilin.configurator.navigation0004.NavigationType;
import com.zenrilin.configurator.xsdutility.Svn;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.utility.SCUtil;

import java.util.Arrays;
import java.util.List;

public class Navigation
implements IdAndName
{

	/**
	 * Holds every value except the id, and is shared by all accessors below.
	 */
	private NavigationDocument navigationDocument = null;
	/**
	 * Stays -1 until setID is called. Because getId unboxes it into an int, passing null to setID
	 * makes getId throw NullPointerException.
	 */
	private Integer id = -1;

	public Navigation()
	{    
		navigationDocument = NavigationDocument.Factory.newInstance();
		// Adds the nested navigation element that every getter and setter reaches through
		// getNavigation().
		getNavigationDocument().addNewNavigation();
	}

	public Navigation(NavigationDocument navigationDocument)
	{
		// Stores the caller's document by reference, so edits made through this wrapper show up in
		// that document too.
		this.navigationDocument = navigationDocument;
	}

	public NavigationStep addNewStep()
	{
		// Appends an empty step at the end of the step list and returns it for the caller to fill
		// in.
		return getNavigationDocument().getNavigation().addNewStep();
	}

	/**
	 * This method does not copy the mappers information.
	 */
	public void addStep(NavigationStep other){
		// Scalar fields are copied one by one into a freshly appended step.
		NavigationStep step = addNewStep();
		step.setAction(other.getAction());
		step.setMode(other.getMode());
		step.setPostAction(other.getPostAction());
		step.setPreAction(other.getPreAction());
		step.setSearchAttribute(other.getSearchAttribute());
		// A step carries either a control flow or a table-and-column name. When the source has no
		// control flow, its table-and-column name is read instead and must not be null, or this
		// throws NullPointerException.
		if (other.getControlFlow() != null) {
			ControlFlow controlFlow = step.addNewControlFlow();
			controlFlow.setId(other.getControlFlow().getId());
			controlFlow.setType(other.getControlFlow().getType());		
			step.setControlFlow(controlFlow);
		}
		else {
			com.zenrilin.configurator.navigation0004.TableAndColumnName tableAndColumnName = step.addNewTableAndColumnName();
			tableAndColumnName.setTable(other.getTableAndColumnName().getTable());
			tableAndColumnName.setColumn(other.getTableAndColumnName().getColumn());		
			step.setTableAndColumnName(tableAndColumnName);
		}
		// The arguments container is created first so that getArguments below returns it. The
		// source's arguments must exist, and they are copied in their original order.
		step.addNewArguments();
		for (String otherArgument : other.getArguments().getArgumentArray()){
			step.getArguments().addArgument(otherArgument);
		}
	}

	public String getDescription()
	{
		return getNavigationDocument().getNavigation().getDescription();
	}

	public EngineType.Enum getEngineType()
	{
		return getNavigationDocument().getNavigation().getEngineType();
	}

	@Override
	public int getId()
	{
		return id;
	}

	public String getModules()
	{
		return getNavigationDocument().getNavigation().getModules();
	}

	@Override
	public String getName()
	{
		return getNavigationDocument().getNavigation().getName();
	}

	public NavigationDocument getNavigationDocument()
	{
		return navigationDocument;
	}

	public NavigationStep getStep(int index)
	{
		// The index runs from 0 to getStepCount() - 1; any other value throws
		// ArrayIndexOutOfBoundsException.
		return getNavigationDocument().getNavigation().getStepArray()[index];
	}

	public int getStepCount()
	{
		int toReturn = 0;
		// Returns 0 instead of failing if the step array comes back null.
		if (null != getNavigationDocument().getNavigation().getStepArray())
		{
			toReturn = getNavigationDocument().getNavigation().getStepArray().length;
		} 
		return toReturn;
	}

	public List<NavigationStep> getSteps()
	{
		// The list from Arrays.asList has a fixed size, so add and remove throw
		// UnsupportedOperationException. New steps go through addNewStep or addStep instead.
		return Arrays.asList(getNavigationDocument().getNavigation().getStepArray());
	}

	public Svn getSvnInformation()
	{
		return getNavigationDocument().getNavigation().getSvn();
	}

	public NavigationType.Enum getType()
	{
		return getNavigationDocument().getNavigation().getType();
	}


	public String getXML()
	{
		return SCUtil.getXMLFromXMLBean(getNavigationDocument());
	}

	public String getXMLForLastVersion()
	{
		try{
			// Builds two separate factories with a null argument: the first converts 0004 to 0003,
			// the second converts that result to 0002, which is then serialized. Any exception is
			// rethrown wrapped in an Error.
			return SCUtil.getXMLFromXMLBean(new NavigationFactory(null).convertFrom0003To0002(new NavigationFactory(null).convertFrom0004To0003(getNavigationDocument())));
		}catch(Exception e){
			throw new Error(e);
		}
	}

	public void setDescription(String description)
	{
		getNavigationDocument().getNavigation().setDescription(description);
	}

	public void setEngineType(EngineType.Enum engineType)
	{
		getNavigationDocument().getNavigation().setEngineType(engineType);
	}

	public void setID(Integer id)
	{
		this.id = id;
	}

	public void setModules(String modules)
	{
		getNavigationDocument().getNavigation().setModules(modules);
	}

	public void setNavigationName(String name)
	{
		getNavigationDocument().getNavigation().setName(name);
	}

	public void setSvnInformation(Svn svn)
	{
		getNavigationDocument().getNavigation().setSvn(svn);
	}

	public void setType(NavigationType.Enum type)
	{
		getNavigationDocument().getNavigation().setType(type);
	}

	public boolean getValidateParentChildRelationshipsForMappedData()
	{
		return getNavigationDocument().getNavigation().getValidateParentChildRelationshipsForMappedData();
	}

	public void setValidateParentChildRelationshipsForMappedData(boolean validateParentChildRelationshipsForMappedData)
	{
		getNavigationDocument().getNavigation().setValidateParentChildRelationshipsForMappedData(validateParentChildRelationshipsForMappedData);
	}

	public MapperUseType.Enum getMapperUseType()
	{
		return getNavigationDocument().getNavigation().getMapperUseType();
	}

	public void setMapperUseType(MapperUseType.Enum mapperUseType)
	{
		getNavigationDocument().getNavigation().setMapperUseType(mapperUseType);
	}

	public boolean isUpdateMapper() {
		// Throws NullPointerException if no mapper use type has been set.
		return getMapperUseType().equals(NavigationConstants.MAPPER_USE_TYPE_UPDATE);
	}

	public boolean isDefineMapper() {
		return getMapperUseType().equals(NavigationConstants.MAPPER_USE_TYPE_DEFINE);
	}	

	@Override
	public String toString()
	{
		// For example, id 7 and name "Login" give "7::Login".
		return ""+getId()+"::"+getName();
	}

	public void resetSvnBlockInXml() {
		// Overwrites the document's SVN block with the default object supplied by SCUtil.
		this.navigationDocument.getNavigation().setSvn(SCUtil.getDefaultSvnInfoObject());
	}
}
