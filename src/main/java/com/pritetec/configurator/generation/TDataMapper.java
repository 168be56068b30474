/*
 * Holds one mapper's name, its data sources and data mapping, plus a link to the TDataMappers
 * table that owns it. TDataMappers.addDataMapper sets these fields, and TDataMappingLine climbs
 * the owner links from the mapping through this mapper to the script.
 */
package com.pritetec.configurator.generation;

public class TDataMapper {
	private TDataMappers owner;
	private TScriptDataSources dataSources;
	private TScriptDataMapping dataMapping;
	private String mapperName;
	
	public TScriptDataMapping getDataMapping() {
		return dataMapping;
	}

	public TScriptDataSources getDataSources() {
		return dataSources;
	}

	public String getMapperName() {
		return mapperName;
	}

	public TDataMappers getOwner() {
		return owner;
	}

	public void setDataMapping(TScriptDataMapping dataMapping) {
		this.dataMapping = dataMapping;
	}

	public void setDataSources(TScriptDataSources dataSources) {
		this.dataSources = dataSources;
	}

	public void setMapperName(String mapperName) {
		this.mapperName = mapperName;
	}

	public void setOwner(TDataMappers owner) {
		this.owner = owner;
	}

}
