package com.pritetec.configurator.foundation;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a foundation spec file into the fields of each module, keyed by module name in file
 * order. The file looks like:
 *
 * <pre>
 * &lt;foundation&gt;
 *   &lt;module name="Define Value Sets"&gt;
 *     &lt;field varName="..." title="..." maxLength="..." defaultValue="..."
 *            lovTableName="..." lovColumnName="..." readOnly="true" massUpdate="true"&gt;
 *       &lt;desc&gt;...&lt;/desc&gt;
 *       &lt;lov&gt;a fixed value&lt;/lov&gt;
 *       &lt;update table="TABLE"&gt;&lt;column&gt;COLUMN&lt;/column&gt;&lt;/update&gt;
 *       &lt;massUpdateColumn&gt;COLUMN&lt;/massUpdateColumn&gt;
 *     &lt;/field&gt;
 *   &lt;/module&gt;
 * &lt;/foundation&gt;
 * </pre>
 *
 * Every attribute and child is optional. A missing attribute leaves the property null, and
 * readOnly and massUpdate are true only when they read "true", in any case.
 */
public class FoundationXMLParser {

	public Map<String, List<FoundationField>> parseXML(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or load external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = factory.newDocumentBuilder().parse(file);
		Map<String, List<FoundationField>> toReturn = new LinkedHashMap<String, List<FoundationField>>();
		NodeList modules = document.getElementsByTagName("module");
		for (int i = 0; i < modules.getLength(); i++) {
			Element module = (Element) modules.item(i);
			String moduleName = module.getAttribute("name");
			List<FoundationField> fields = toReturn.get(moduleName);
			if (fields == null) {
				fields = new ArrayList<FoundationField>();
				toReturn.put(moduleName, fields);
			}
			NodeList fieldNodes = module.getElementsByTagName("field");
			for (int j = 0; j < fieldNodes.getLength(); j++) {
				fields.add(parseField((Element) fieldNodes.item(j), moduleName));
			}
		}
		return toReturn;
	}

	private FoundationField parseField(Element element, String moduleName) {
		FoundationField field = new FoundationField();
		field.setModule(moduleName);
		field.setVarName(getAttribute(element, "varName"));
		field.setTitle(getAttribute(element, "title"));
		field.setMaxLength(getAttribute(element, "maxLength"));
		field.setDefaultValue(getAttribute(element, "defaultValue"));
		field.setLovTableName(getAttribute(element, "lovTableName"));
		field.setLovColumnName(getAttribute(element, "lovColumnName"));
		field.setReadOnly("true".equalsIgnoreCase(element.getAttribute("readOnly")));
		field.setMassUpdate("true".equalsIgnoreCase(element.getAttribute("massUpdate")));
		NodeList nodes = element.getElementsByTagName("desc");
		if (nodes.getLength() > 0) {
			field.setDesc(nodes.item(0).getTextContent().trim());
		}
		nodes = element.getElementsByTagName("lov");
		for (int i = 0; i < nodes.getLength(); i++) {
			field.addLov(nodes.item(i).getTextContent().trim());
		}
		nodes = element.getElementsByTagName("update");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element update = (Element) nodes.item(i);
			List<String> columns = new ArrayList<String>();
			NodeList columnNodes = update.getElementsByTagName("column");
			for (int k = 0; k < columnNodes.getLength(); k++) {
				columns.add(columnNodes.item(k).getTextContent().trim());
			}
			field.getTablesToUpdate().put(update.getAttribute("table"), columns);
		}
		nodes = element.getElementsByTagName("massUpdateColumn");
		for (int i = 0; i < nodes.getLength(); i++) {
			field.getMassUpdateColumns().add(nodes.item(i).getTextContent().trim());
		}
		return field;
	}

	private static String getAttribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
