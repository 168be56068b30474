/*
 * Builds, checks and uploads accounting segment value rows for one foundation profile. getData
 * reads three tables through FoundationService, keeps only base rows titled "Accounting
 * Flexfield", and joins each one to its first matching DFF row and first matching MLS row to form
 * 14-column rows. downloadTemplate writes those rows into a template. The thread instance takes a
 * session and a type, reads uploaded template rows in its constructor unless the type is
 * VALIDATION, and in run either uploads them or validates stored data, reporting progress and
 * failures through session attributes. validateAccSegValues checks structure, required columns and
 * value length against the value set lengths returned by FoundationStepDAS.getData.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.service.ParameterService.Parameter;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * run reads only fields set by the constructor, so an instance carries one step's inputs. newRows
 * stays null when the type is VALIDATION.
 */
public class FoundationStepSEG extends Thread
{

	/**
	 * run writes the progress message, the error and the current step into this session, and
	 * passes it to CurrentProjectContextHolder.setState before any service call.
	 */
	private final HttpSession session;
	/**
	 * Used in run to look up the profile's inclusive filter for validation, and passed to the
	 * upload service.
	 */
	private final Integer profileId;	

	/**
	 * Holds the rows read from the uploaded template in the constructor. It is left null for
	 * VALIDATION, which reads stored data instead.
	 */
	private List<DataRow> newRows;	
	private final String type;
	/**
	 * Width of each row built by getData: 0-3 and 5-10 come from the base table, 4 is the MLS
	 * description, and 11-13 are the DFF fields.
	 */
	public static final int COLUMNS_TO_DISPLAY_COUNT= 14;
	public static final String FIELD_TABLE_NAME= "Define Accounting Segment Values";
	/**
	 * Index of the Parent value in the getData row layout, which is values[8].
	 */
	private static final int parentColumnDataIndex= 8; 
	
	
	/**
	 * Template columns come from FoundationFieldManager under FIELD_TABLE_NAME. The prefilled rows
	 * come from getData with the profile's inclusive filter, so the download shows current data.
	 */
	public static void downloadTemplate(HttpServletRequest request,HttpServletResponse response,
			Integer profileId) throws Exception {
		String fileNameWithoutFileExtension = "Accounting Segment Values - Foundation"; 
		List<FoundationField> fields= FoundationFieldManager.getFields(FIELD_TABLE_NAME);
		String inclusiveFilter= SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		List<DataRow> rows = getData(inclusiveFilter);
		FoundationFieldManager.downloadTemplate(request,response,fileNameWithoutFileExtension, fields, rows);		
	}
	
	
	/**
	 * Issues three queries with the same inclusive filter and matches them in memory. The order of
	 * each columnNames list fixes the getValue indexes used later, so reordering a list breaks the
	 * joins.
	 */
	public static List<DataRow> getData(String inclusiveFilter) {
		ParameterService.ParameterValueMap parameterValueMap= SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		
		List<String> columnNames = new ArrayList<String>();
		// Base row indexes: 0 structure, 1 independent segment, 2 value, 3 description, 4 enabled,
		// 5 from, 6 to, 7 parent, 8 group, 9 level, 10 title, 11 dependent segment, 12 independent
		// value.
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_STRUCTURE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_INDEPENDENT_SEGMENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_VALUE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_DESCRIPTION));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_ENABLED));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_FROM));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_TO));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_PARENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_GROUP));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_LEVEL));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_TITLE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_DEPENDENT_SEGMENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_INDEPENDENT_VALUE));
		
		List<DataRow> rowsSegmentsValues = SpringUtil.getBean(FoundationService.class).getData(
				parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES),
				columnNames,inclusiveFilter);
		
		
		// DFF row indexes: 0-2 are the three fields copied out, 3 title, 4 structure, 5
		// independent segment, 6 dependent segment, 7 independent value, 8 value.
		columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_FIELD0));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_FIELD1));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_FIELD2));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_TITLE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_STRUCTURE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_INDEPENDENT_SEGMENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_DEPENDENT_SEGMENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_INDEPENDENT_VALUE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_VALUE));
		
		List<DataRow> rowsSegmentsValuesDFF = SpringUtil.getBean(FoundationService.class).getData(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_DFF),
				columnNames,inclusiveFilter);
			
		
		columnNames = new ArrayList<String>();
		// MLS row indexes: 0 description, 1 title, 2 structure, 3 independent segment, 4 dependent
		// segment, 5 independent value, 6 value.
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_DESCRIPTION));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_TITLE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_STRUCTURE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_INDEPENDENT_SEGMENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_DEPENDENT_SEGMENT));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_INDEPENDENT_VALUE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_VALUE));
		
		List<DataRow> rowsSegmentsValuesMLS = SpringUtil.getBean(FoundationService.class).getData(parameterValueMap.get(Parameter.TABLE_SEGMENTS_VALUES_MLS),
				columnNames,inclusiveFilter);
		
		
		List<DataRow> res= new ArrayList<DataRow>();
	
		// A fresh array is assigned for every kept base row, so output rows never share storage.
		String[] values=null;
		
		for (DataRow rowSegmentsValues: rowsSegmentsValues) {
			// Only rows whose title equals "Accounting Flexfield", ignoring case, produce output.
			// Rows with any other title or a null title are dropped.
			String valueSegmentValuesTitle= rowSegmentsValues.getValue(10);
			if ((valueSegmentValuesTitle!=null) &&
				(valueSegmentValuesTitle.equalsIgnoreCase("Accounting Flexfield"))) { 
				// Slots that no match fills stay null: index 4 when no MLS row matches, and 11-13
				// when no DFF row matches.
				values= new String[COLUMNS_TO_DISPLAY_COUNT];
				
				String valueSegmentValuesStructure= rowSegmentsValues.getValue(0);
				String valueSegmentValuesIndependentSegment= rowSegmentsValues.getValue(1);
				String valueValue= rowSegmentsValues.getValue(2);
				String valueDescription= rowSegmentsValues.getValue(3);
				String valueEnabled= rowSegmentsValues.getValue(4);
				String valueFrom= rowSegmentsValues.getValue(5);
				String valueTo= rowSegmentsValues.getValue(6);
				String valueParent= rowSegmentsValues.getValue(7);
				String valueGroup= rowSegmentsValues.getValue(8);
				String valueLevel= rowSegmentsValues.getValue(9);
				// These two keys and the title are used only for matching. None of them is copied
				// into the output row.
				String valueSegmentValuesDependentSegment=  rowSegmentsValues.getValue(11);
				String valueSegmentValuesIndependentValue=  rowSegmentsValues.getValue(12);
				
				// The base description is stored at index 3, and the base enabled flag is stored
				// at index 5 rather than 4. Index 4 is kept for the MLS description.
				values[0]= valueSegmentValuesStructure;
				values[1]= valueSegmentValuesIndependentSegment;
				values[2]= valueValue;
				values[3]= valueDescription;
				values[5]= valueEnabled;
				values[6]= valueFrom;
				values[7]= valueTo;
				values[8]= valueParent;
				values[9]= valueGroup;
				values[10]= valueLevel;
				
				// Linear scan in which the first matching DFF row wins through the break. The cost
				// grows with base rows times DFF rows.
				for (DataRow rowSegmentsValuesDFF: rowsSegmentsValuesDFF) {
					String valueSegmentValuesTitleDFF= rowSegmentsValuesDFF.getValue(3);
					String valueSegmentValuesStructureDFF= rowSegmentsValuesDFF.getValue(4);
					String valueSegmentValuesIndependentSegmentDFF= rowSegmentsValuesDFF.getValue(5);
					String valueSegmentValuesDependentSegmentDFF=  rowSegmentsValuesDFF.getValue(6);
					String valueSegmentValuesIndependentValueDFF=  rowSegmentsValuesDFF.getValue(7);
					String valueValueDFF=  rowSegmentsValuesDFF.getValue(8);
					
					// Six keys must all agree: title, structure, independent segment, dependent
					// segment, independent value and value. A pair agrees when both are null, or
					// both are non-null and equal ignoring case. For example, "ACCOUNTING
					// FLEXFIELD" matches "Accounting Flexfield", but null against "" does not
					// match.
					if ((((valueSegmentValuesTitle==null) && (valueSegmentValuesTitleDFF==null)) ||
							((valueSegmentValuesTitle!=null) && (valueSegmentValuesTitleDFF!=null) && (valueSegmentValuesTitle.equalsIgnoreCase(valueSegmentValuesTitleDFF)))) &&
							
						 (((valueSegmentValuesStructure==null) && (valueSegmentValuesStructureDFF==null)) ||
								((valueSegmentValuesStructure!=null) && (valueSegmentValuesStructureDFF!=null) && (valueSegmentValuesStructure.equalsIgnoreCase(valueSegmentValuesStructureDFF)))) &&		
								
						 (((valueSegmentValuesIndependentSegment==null) && (valueSegmentValuesIndependentSegmentDFF==null) )||
								((valueSegmentValuesIndependentSegment!=null) && (valueSegmentValuesIndependentSegmentDFF!=null) 
										&& (valueSegmentValuesIndependentSegment.equalsIgnoreCase(valueSegmentValuesIndependentSegmentDFF)))) &&		
								
				
						(((valueSegmentValuesDependentSegment==null) && (valueSegmentValuesDependentSegmentDFF==null)) ||
								((valueSegmentValuesDependentSegment!=null) && (valueSegmentValuesDependentSegmentDFF!=null) 
									&& (valueSegmentValuesDependentSegment.equalsIgnoreCase(valueSegmentValuesDependentSegmentDFF))))	 &&	
				
						(((valueSegmentValuesIndependentValue==null) && (valueSegmentValuesIndependentValueDFF==null)) ||
								((valueSegmentValuesIndependentValue!=null) && (valueSegmentValuesIndependentValueDFF!=null)
										&& (valueSegmentValuesIndependentValue.equalsIgnoreCase(valueSegmentValuesIndependentValueDFF))))	&&														
												  									
							
						(((valueValue==null) && (valueValueDFF==null)) ||
								((valueValue!=null) && (valueValueDFF!=null)
										&& (valueValue.equalsIgnoreCase(valueValueDFF))))	
							 ) {	
					
						String valueField0=  rowSegmentsValuesDFF.getValue(0);
						String valueField1=  rowSegmentsValuesDFF.getValue(1);
						String valueField2=  rowSegmentsValuesDFF.getValue(2);
						
						values[11]= valueField0;
						values[12]= valueField1;
						values[13]= valueField2;
						break;
					}
				}
				
				
				// Runs the same six-key match against the MLS rows. The first match supplies the
				// description stored at index 4.
				for (DataRow rowSegmentsValuesMLS: rowsSegmentsValuesMLS) {
					String valueSegmentValuesTitleMLS= rowSegmentsValuesMLS.getValue(1);
					String valueSegmentValuesStructureMLS= rowSegmentsValuesMLS.getValue(2);
					String valueSegmentValuesIndependentSegmentMLS= rowSegmentsValuesMLS.getValue(3);
					String valueSegmentValuesDependentSegmentMLS=  rowSegmentsValuesMLS.getValue(4);
					String valueSegmentValuesIndependentValueMLS=  rowSegmentsValuesMLS.getValue(5);
					String valueValueMLS=  rowSegmentsValuesMLS.getValue(6);
					
					if ((((valueSegmentValuesTitle==null) && (valueSegmentValuesTitleMLS==null)) ||
							((valueSegmentValuesTitle!=null) && (valueSegmentValuesTitleMLS!=null) && (valueSegmentValuesTitle.equalsIgnoreCase(valueSegmentValuesTitleMLS)))) &&
							
						 (((valueSegmentValuesStructure==null) && (valueSegmentValuesStructureMLS==null)) ||
								((valueSegmentValuesStructure!=null) && (valueSegmentValuesStructureMLS!=null) && (valueSegmentValuesStructure.equalsIgnoreCase(valueSegmentValuesStructureMLS)))) &&		
								
						 (((valueSegmentValuesIndependentSegment==null) && (valueSegmentValuesIndependentSegmentMLS==null)) ||
								((valueSegmentValuesIndependentSegment!=null) && (valueSegmentValuesIndependentSegmentMLS!=null) && (valueSegmentValuesIndependentSegment.equalsIgnoreCase(valueSegmentValuesIndependentSegmentMLS)))) &&		
								
				
						(((valueSegmentValuesDependentSegment==null) && (valueSegmentValuesDependentSegmentMLS==null)) ||
								((valueSegmentValuesDependentSegment!=null) && (valueSegmentValuesDependentSegmentMLS!=null) && (valueSegmentValuesDependentSegment.equalsIgnoreCase(valueSegmentValuesDependentSegmentMLS)))) &&
				
						(((valueSegmentValuesIndependentValue==null) && (valueSegmentValuesIndependentValueMLS==null)) ||
								((valueSegmentValuesIndependentValue!=null) && (valueSegmentValuesIndependentValueMLS!=null) && (valueSegmentValuesIndependentValue.equalsIgnoreCase(valueSegmentValuesIndependentValueMLS)))) &&	
						
						(((valueValue==null) && (valueValueMLS==null)) ||
								((valueValue!=null) && (valueValueMLS!=null) && (valueValue.equalsIgnoreCase(valueValueMLS)))) ) {
							
					
						String valueDescriptionMLS=  rowSegmentsValuesMLS.getValue(0);						
						values[4]= valueDescriptionMLS;
						break;
					}
				}
				
				DataRow dr= new DataRow(values);
				res.add(dr);
				
			}
			
		}
	
		return res;
	}
	

	/**
	 * Returns at once on an empty list, before any service call. Otherwise it builds segment-name
	 * lookups from FoundationStepDAS rows and stops at the first bad row with an Exception whose
	 * message names the one-based record number.
	 */
	public static void validateAccSegValues(List<DataRow> values, Integer profileId) throws Exception { 		
		  		  
		if (values.isEmpty()) {
			return; 
		}
		
		String inclusiveFilter= SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		// From these rows, index 1 is read as the segment name, 2 as the value set name and 3 as
		// the value set length.
		List<DataRow> segValues = FoundationStepDAS.getData(inclusiveFilter);
		
		Map<String, String> segValuesMap= new HashMap<String, String>();
		Map<String, String> segValuesLengthMap= new HashMap<String, String>();
		
		// The structure of the first stored row is the reference for every input row. If no stored
		// rows exist, the structure check is skipped.
		List<DataRow> temp= getData(inclusiveFilter);
		String segValueStructureKB=null;
		if ((temp!=null) && (!temp.isEmpty())) {
			DataRow rowTemp= temp.get(0);
			segValueStructureKB= rowTemp.getValue(0);
		}		
		
		for (int i = 0; i < segValues.size(); i++) {				
			DataRow row= segValues.get(i);
			String segSetName= row.getValue(1);
			String segValueSetName= row.getValue(2);
			String segValueSetLength= row.getValue(3);
			// Keys are trimmed, and lookups below trim the input name too. When segment names
			// repeat, the later row overwrites the earlier one in both maps.
			segValuesMap.put(segSetName.trim(), segValueSetName);
			segValuesLengthMap.put(segSetName.trim(), segValueSetLength);
		}				
		// Input rows use the getData layout: 0 structure, 1 independent segment, 2 value. The
		// record number reported is i+1.
		for (int i = 0; i < values.size(); i++) {			
			DataRow row= values.get(i);
			String segValueStructure= row.getValue(0);
			String segSetName= row.getValue(1);
			String value= row.getValue(2);
	
			
			// The comparison ignores case. A null input structure fails whenever a reference
			// exists, because equalsIgnoreCase(null) returns false.
			if ((segValueStructureKB!=null) && (!segValueStructureKB.equalsIgnoreCase(segValueStructure))) {
				throw new Exception("The data in the column '"+
										"Segment Values - Structure"+
									"' cannot be changed via import, it is provided as information only. Wrong data: '" +  segValueStructure +"'"+
										". Please download a new template or fix your existing template");
			}
			
			// The segment name is trimmed before the blank check, so a name of only spaces is
			// rejected.
			if ((segSetName==null) || (segSetName.trim().equalsIgnoreCase(""))) {
				
				throw new Exception("A value is missing in the column:  '"+
						"Segment Values - Independent Segment"+
						"' . Record number: "+(i+1)); 
			}
			
			// The value is not trimmed, so a value of only spaces passes here and counts its
			// spaces in the length check.
			if ((value==null) || (value.equalsIgnoreCase(""))) {
				
				throw new Exception("A value is missing in the column: '"+
						"Value"+
						"' . Record number: "+(i+1)); 
			}
			
			int segValueLength= value.length();
			// If FoundationStepDAS returned no rows, both the segment lookup and the length check
			// are skipped for every row.
			if (!segValuesMap.isEmpty()) {
					
				String valueSetName= segValuesMap.get(segSetName.trim());
				if (valueSetName==null) {
					throw new Exception("The segment name: '"+segSetName+"' cannot be found in the 'Accounting Structure' table."+
							" Please define it first. Record number: "+(i+1));
				}
				
				String valueSetLength= segValuesLengthMap.get(segSetName.trim());
				// A null or non-numeric length makes Integer.valueOf throw NumberFormatException,
				// which is rethrown with the stored length in the message.
				int valueLength= -1;
				try { 
					valueLength= Integer.valueOf(valueSetLength);
				} catch (NumberFormatException e) {
					throw new Exception("The value set length must be a number: '"+valueSetLength+"'"); 
				}
				// The check counts characters, not digits. For example, value "12345" (length 5)
				// against a set length of 4 throws, while a length of exactly 4 passes.
				if (segValueLength>valueLength) {
					throw new Exception("The number of digits ("+segValueLength+") for the segment value: '"+value+"' is greater than "+
												"the maximum allowed: "+								
													  valueLength+" for the Value set name: '"+																										
														  valueSetName+													 
													 "' "+
												"(segment name: "+segSetName+" ). Record number: "+(i+1));
				}
			}			
		}	
	}
	
	
		
	/**
	 * type must be non-null and is compared ignoring case. For any type other than VALIDATION, the
	 * template is read from the request here, so the request must carry the upload when the thread
	 * is built.
	 */
	public FoundationStepSEG(HttpSession session,
			Integer profileId, HttpServletRequest request, String type) throws Exception
	{
		this.session= session;
		this.profileId= profileId;
		this.type= type;		
		
		if (!type.equalsIgnoreCase("VALIDATION")) {		
			this.newRows = SpringUtil.getBean(FoundationService.class).getDataFromTemplate(request);
		}		
	}
	
	
	/**
	 * Returns new rows one column wider than each source row, copying values by index. The
	 * appended last column is not filled by the copy loop and is set to "NO" only for parent rows.
	 */
	public static List<DataRow> addingCompileOK(List<DataRow> sourceRows) {
		
		List<DataRow> newRows= new ArrayList<DataRow>();
		for (int i = 0; i < sourceRows.size(); i++) {
			DataRow sourceRow= sourceRows.get(i);		
			// The width is taken per row, so the source rows need not all have the same count.
			DataRow newRow = new DataRow(sourceRow.getValueCount()+1);
			for (int j = 0; j < sourceRow.getValueCount(); j++) {		
				String value= sourceRow.getValue(j);
				newRow.setValue(j, value);
			}
			newRows.add(newRow);
		}		
		
		// Rows flagged as parent get "NO" in the appended last column.
		for (int i = 0; i < newRows.size(); i++) {
			DataRow newRow= newRows.get(i);
			// With getData's layout, index 8 is Parent. For example, a row with "Yes" there gets
			// "NO" in its last column.
			String parent= newRow.getValue(parentColumnDataIndex);
			if ((parent!=null) &&
				(parent.equalsIgnoreCase("yes"))){
				newRow.setValue(newRow.getValueCount()-1, "NO");				
			}		
		}		
		return newRows;
	}
	
	
	@Override
	public void run()
	{		
		// Any Throwable is caught, so the thread never ends by throwing. In that case the
		// "COMPLETED" message is skipped and the error and step attributes are set instead.
		try {
			// Context is set first so that the service calls below run against this session's
			// project.
			CurrentProjectContextHolder.setState(session);		
			
			// Types are matched ignoring case. UPLOAD sends the template rows read in the
			// constructor.
			if (type.equalsIgnoreCase("UPLOAD")) {							
				session.setAttribute("foundation-processing-msg", "Processing Accounting Segment Values");					
				SpringUtil.getBean(FoundationService.class).uploadTemplate_stepSEG(profileId, newRows);		
			} else 	if (type.equalsIgnoreCase("VALIDATION")) {				
				session.setAttribute("foundation-processing-msg", "Validating Accounting Segment Values");	
				validateAccSegValues();	
			}
			
			// Also reached when the type is neither UPLOAD nor VALIDATION, in which case no work
			// is done.
			session.setAttribute("foundation-processing-msg", "COMPLETED");
	    } catch (Throwable e) {
	        e.printStackTrace();
	        if (session!=null) {
		        // The exception object itself is stored for the caller to read, and the step is
		        // set to the SEG error state.
		        session.setAttribute("error-foundation",e);  
		        session.setAttribute("foundation-currentStep", "ACTION_SEG_UPLOAD_TEMPLATE_ERROR");  
	        }
	    } 		
	}
		
	/**
	 * Validates stored data rather than an upload. It reloads rows with getData and checks them
	 * against the same profile, so each row's structure is compared with the first stored row's
	 * structure.
	 */
	private void validateAccSegValues() throws Exception {
		String inclusiveFilter= SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		List<DataRow> rows = getData(inclusiveFilter);
		validateAccSegValues(rows, profileId); 
	}
	
}
