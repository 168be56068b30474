/*
 * Handles bulk value replacement in three parts. A static method streams a replacement template
 * for a profile. An instance hands one upload's label, file name, history sequence and detail flag
 * to the foundation service. A static reporter renders per-field results as an HTML table in the
 * current project's job output. The detail flag switches that report between per-table-and-column
 * value counts and per-field record counts.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FoundationConfReplace 
{
	private String label;
	private final boolean isShowDetails;
	private final Integer historySequence;
	private final String fileName;

	/**
	 * Stores the arguments that changeConfigurations later passes unchanged to the foundation
	 * service.
	 */
	public FoundationConfReplace(Integer historySequence, String label,String fileName, boolean isShowDetails)
	{
		this.historySequence=historySequence;
		this.label=label;
		this.fileName=fileName;
		this.isShowDetails=isShowDetails;
	}
	
	public static void downloadTemplate(HttpServletRequest request, HttpServletResponse response,Integer profileId) throws Exception
	{
		HttpSession session=request.getSession();
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		try
		{
			// The download's base file name comes from a system parameter rather than from the
			// request.
			String fileNameWithoutFileExtension=parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC);
			// exportType must exactly match a FileType constant name; a missing or unknown value
			// makes valueOf throw, which lands in the catch below.
			FileType exportFormat=FileType.valueOf(request.getParameter("exportType"));
			String inclusiveFilter=SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
			FoundationFieldManager.downloadBUCCTemplate(response,inclusiveFilter,fileNameWithoutFileExtension,exportFormat);
			
		}catch(Exception e){
			e.printStackTrace();
			// On failure the user returns to the mass-replace page at the same step, e.g.
			// foundation-massreplace.jsp?currentStepId=3&profileId=7, with the exception stored in
			// the session under error-foundation.
			String targetPage="foundation-massreplace.jsp";
			String currentStepId = request.getParameter("currentStepId");
			targetPage += "?currentStepId=" + currentStepId;
			// profileId is appended only when present, so a null profile never appears as the text
			// null in the URL.
			if(profileId!=null)
			{
				targetPage += "&profileId=" + profileId;
			}
			session.setAttribute("error-foundation", e);
			response.sendRedirect(targetPage);
		}
	}
	
	public void changeConfigurations()
	{
		SpringUtil.getBean(FoundationService.class).uploadTemplate_confReplace(label,fileName,historySequence,isShowDetails);
	}
	
	/**
	 * Builds the report as an optional warning block, a header with the total, then one row per
	 * field, and writes it to the job output keyed by the current project id and historySequence.
	 */
	public static void writeDetailsToBULog(List<FoundationField> list,int updatedRec,boolean isShowDetails,String inclusiveFilter,Integer historySequence,String warningHtml)
	{
		StringBuffer res=new StringBuffer("");
		// warningHtml is appended without escaping, so it must already be markup; null leaves the
		// block out.
		if(null!=warningHtml)
		{
			res.append("<blockquote><div>");
			res.append(warningHtml);
			res.append("</div></blockquote><br/>\n");
		}
		res.append("<table>\n");
		res.append("<TR>\n");
		res.append("<TD class=blueTitle13 colSpan=1>Upload results: <font color='red'>\n");
		res.append(updatedRec);
		// updatedRec is labelled as values or records by the same flag that picks the row counts
		// below.
		if(isShowDetails)
		{
			res.append(" updated values</font>\n");
		} else {
			res.append(" updated records</font>\n");
		}
		res.append(" for the label: '" + escapeHtml(inclusiveFilter) + "'");
		res.append("</TD>\n");
		res.append("</TR>\n");
		res.append("<TR>\n");
		res.append("<TD class=greenyTableLine colSpan=1 height=1></TD>\n");
		res.append("</TR>\n");
		res.append("</table>\n");
		res.append("<blockquote>\n"); 
		res.append(" <table>\n"); 
		res.append("    <tr style='border: 1px solid rgb(204, 204, 153);' >\n"); 
		res.append("        <td class='columnHeader' width='15px' >Seq</td>\n"); 
		res.append("        <td class='columnHeader' width='100px'>Source value</td>\n"); 
		res.append("        <td class='columnHeader' width='100px'>Target value</td>\n");
		// Detail mode adds a breakdown column, so header and rows must open cells under the same
		// flag or the columns shift.
		if(isShowDetails)
		{
			res.append("         <td class='columnHeader'>Updated tables/ columns / count</td>\n"); 
			res.append("        <td class='columnHeader' width='20px'>Total Updated values</td>\n");
		} else {
			res.append("         <td class='columnHeader' width='20px'>Total Updated records</td>\n"); 
		}
		res.append("       <td class='columnHeader'>Description</td>\n"); 
		res.append("   </tr>\n");
		for(int i=0;i<list.size();i++)
		{
			FoundationField field=list.get(i);
			res.append("<tr >\n");
			res.append("    <td style='border:1px solid #cccc99' >" + (i+1) + "</td>\n");
			res.append("    <td style='border:1px solid #cccc99' >" + escapeHtml(field.getOldValue()) + "</td>\n");
			res.append("    <td style='border:1px solid #cccc99'>" + escapeHtml(field.getNewValue()) + "</td>\n");
			if(isShowDetails)
			{
				res.append(" <td style='border:1px solid #cccc99' >\n");
			}
			// countByRow stays 0 when a field has no table map; in detail mode it becomes the sum
			// of every column's COUNT, e.g. T1/C1=3 and T1/C2=2 give 5.
			int countByRow=0;
			if(field.getTableCols()!=null)
			{
				Iterator<String> iter=field.getTableCols().keySet().iterator();
				int finalCount=0;
				while(iter.hasNext())
				{
					String tableName=iter.next();
					Map<String,Properties> cols= field.getTableCols().get(tableName);
					Iterator<String> iter2=cols.keySet().iterator();
					while(iter2.hasNext())
					{
						String columnName=iter2.next();
						Properties p=cols.get(columnName);
						Integer columnCount=SCUtil.getIntegerProperty(p,"COUNT");
						finalCount +=columnCount.intValue();
						if(isShowDetails)
						{
							res.append(escapeHtml(tableName)+" / "+escapeHtml(columnName)+" / "+columnCount+"<br>\n");
						}
					}
				}
				// An empty map still gets a non-breaking space so the breakdown cell is not blank.
				if(isShowDetails && field.getTableCols().isEmpty())
				{
					res.append("&nbsp;");
				}
				countByRow=finalCount;
			}
			// Outside detail mode the summed count is discarded and the field's own updated count
			// is shown instead.
			if(!isShowDetails)
			{
				countByRow=field.getUpdatedCount();
			}
			if(isShowDetails)
			{
				res.append("</td>\n");
			}
			res.append("<td style='border:1px solid #cccc99'>\n");
			res.append("  <center>\n");
			// Positive counts are shown in bold red; zero is written plain.
			if(countByRow>0)
			{
				res.append("<b><font color='red'>" + countByRow + "</font></b>\n");
			} else {
				res.append(countByRow);
			}
			res.append(" </center>\n");
			res.append("    </td>\n");
			res.append("    <td style='border:1px solid #cccc99'>&nbsp;" + escapeHtml(field.getDesc()) + "</td>\n");
			res.append("</tr>\n");
		}
		res.append("</table>\n");
		res.append("</blockquote>\n");
		GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),historySequence, res.toString());
	}

	/**
	 * Escapes the five HTML-significant characters, so a<b becomes a&lt;b; values pass through
	 * String.valueOf first, so null shows as the text null instead of failing.
	 */
	private static String escapeHtml(Object value)
	{
		String s=String.valueOf(value);
		StringBuilder sb=new StringBuilder(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
