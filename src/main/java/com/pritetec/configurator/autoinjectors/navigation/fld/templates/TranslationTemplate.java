package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.TableAndColumnName;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Writes one USER_EXIT TABLE ROW line for the current row. The block, the current row and the
 * languages mapping must all be set before getOutput; only a null block gives empty output.
 */
public class TranslationTemplate implements Template {
	
	private Map<String, String> languagesMapping; //key: language code => value: row number corresponding to this language 
	private DataRow currentRow;
	private FLDBlock block;

	public TranslationTemplate(){};
	

	@Override
	public String getOutput(Properties p) throws Exception {
				
		//If the block is not set, there is nothing to translate.
				
		if (block == null) { //then do nothing
			return "";
		}
	
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		
		StringBuffer res = new StringBuffer("");
		
		//****Writting to FLD the user exit + row number
		res.append("USER_EXIT TABLE ROW ");
		// The language column name comes from a parameter; its index in the block locates the
		// language code in the current row.
		int languageColumnNum = block.getColumnIndex(parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE));
		String languageValue = currentRow.getValue(languageColumnNum); 
		int rowNumber =  getRowNumber(languageValue);
		res.append(rowNumber);

		
		//****Writting to FLD, the translated text fields values
		//loop inside all the fields of the translatable block
		int columnsCount = block.getColumnsCount();
		// Fields are written in block column order, so the output slots follow that order.
		for(int i=0; i<columnsCount; i++) {
			
			Field field = block.getField(i);
			String fieldName = field.getName();
			String type = field.getFldFormFieldData().getOracleFieldType();
			
			// Only updatable, non-internal fields are written, each as "value" MOD; line breaks
			// become \n and the value is escaped with sanitizeFLDText, as on the VALUE lines.
			if (!type.equalsIgnoreCase("internal") && field.getFldFormFieldData().getUpdatable()==true) {
				
				//get the column index in the block data of the field that will be in the FLD
				int columnNum = block.getColumnIndex(fieldName);	
				//retrieve the column for the current row
				String valueColumn = currentRow.getValue(columnNum);
				//if the value is null => replace with an empty string (required!!)
				if (valueColumn == null) {
					// A null becomes "" so the field still gets its quoted slot.
					valueColumn = "";
				}
	
				res.append(" \"");
				res.append(TextTemplate.sanitizeFLDText(valueColumn.replaceAll("\\r\\n|\\r|\\n", "\\\\n")));
				res.append("\" MOD");
			}
		}

		res.append("\n");

		return res.toString();
	}
	/**
	 * Maps a language code to its row in the translation table. The mapping holds 1-based row
	 * numbers and the result is 0-based, so "3" gives 2. A null or empty code, a code missing from
	 * the mapping, or a value that is not a number all throw. Whitespace alone is not treated as
	 * empty.
	 */
	private int getRowNumber(String language)throws Exception{
		
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();

		//check whether a language is set for the row
		if ((language != null) &&  !language.equalsIgnoreCase("")) {
			
			String value = languagesMapping.get(language);
			
			if (value == null) {
				throw new Exception("FLD generation error: MLS, the language code: '"+language+"' "+
						" does not exist in the table '"+parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE)+"' for the label.");
			}
			
			int res = -1;
			
			try {
				// Trimmed so that a value like " 3" still parses.
				int rowNum = Integer.valueOf(value.trim());
				res = rowNum;
			} catch (Exception e) {
				throw new Exception("FLD generation error: MLS, the value: '"+value+"' "+
						"for the language code: '"+language+"' "+
						" must be a number; table name: '"+parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE)+"'");
			}
			
			return res-1; //Record in the FLD is starting from 0 but not from 1
		}
		else {
			FLDBlockStructure fldBlockStructure = block.getDataStructure();
			fldBlockStructure.size();
			throw new Exception("FLD generation error: the language value " +
					"(for MLS translation form) is missing for the " +
					" record sequence number: "+currentRow.getSequence());
		}
	}

	public void setCurrentRow(DataRow value) {
		this.currentRow = value;
	}
	
	public void setFLDBlock(FLDBlock b) {
		this.block = b;
	}

	public void setLanguagesMapping(Map<String, String> l) {
		this.languagesMapping = l;
	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
