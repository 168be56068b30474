/*
 * A node in a tree that keeps a parent link, an ordered list of children, a mapper-name-to-id map
 * and target and new-node flags, and can serialize itself to XML. A node's id is its chained id
 * joined to its sequence number, and child lookup and removal match on that id. A scenario-type
 * node renders as a tree element holding only the headers of its direct children. Any other node
 * renders just its own header. The target flag is set per node and cleared by a depth-first walk
 * that stops at the first match.
 */
package com.pritetec.configurator.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.apache.commons.lang.StringEscapeUtils.escapeXml;

public class Node {

	public static final String TYPE_SCENARIO = "SCN";	
	public static final String TYPE_SCRIPT = "SCR";
	public static final String TYPE_NAV = "NAV";
	public static final String TYPE_FLDFORM = "FLDFORM";
	public static final String TYPE_API = "API";
	public static final String TYPE_OTH = "OTH";
	/**
	 * Holds five type codes; TYPE_OTH is not among them.
	 */
	private static final Set<String> VALID_NODE_TYPES = new HashSet<String>();
	
	static {
		
		VALID_NODE_TYPES.add(TYPE_SCENARIO);
		VALID_NODE_TYPES.add(TYPE_SCRIPT);
		VALID_NODE_TYPES.add(TYPE_NAV);
		VALID_NODE_TYPES.add(TYPE_FLDFORM);
		VALID_NODE_TYPES.add(TYPE_API);
	}

	private Node parentNode;
	private List<Node> childrenNodes;
	private String injectorScenarioId;
	private String chainedId;
	private boolean isChildrenLoadedFromDB;
	private String nodeType;
	/**
	 * Stays -1 until setNodeSequence is called, and it forms the second half of getId.
	 */
	private int nodeSequence = -1;
	private String nodeName;
	/**
	 * Defaults to -1 and is written out as the mapperId attribute.
	 */
	private int injectorMapperId;
	private String incFilter;
	/**
	 * Public so that callers can fill it directly. It maps mapper name to mapper id, and
	 * headerToXML writes it sorted by name.
	 */
	public final Map<String,Integer> mappers;
	private boolean isTarget;
	private boolean isNewNode;

	public Node() {
		childrenNodes = new ArrayList<Node>();
		isChildrenLoadedFromDB = false;
		injectorMapperId=-1;
		// An empty filter is written as incFilter="" until setIncFilter replaces it.
		incFilter="";
		mappers = new HashMap<String, Integer>();
	}

	public void addChildNode(Node childNode) {
		// Unlike setChildrenNodes, this does not set the child's parent link; the caller must call
		// setParentNode if it is needed.
		childrenNodes.add(childNode);
	}

	public void addChildNode(Node childNode,int sequence) {
		// Inserts at the given index and shifts later children right. The index must be between 0
		// and the child count, or IndexOutOfBoundsException is thrown.
		childrenNodes.add(sequence,childNode);
	}

	public Node findNode(String nodeId){
		Node childNode;
		String childId;
		// Searches direct children only, not grandchildren, and compares ids case-insensitively.
		// It returns the first match, or null if there is none.
		for (int i=0;i<childrenNodes.size();i++){
			childNode = childrenNodes.get(i);
			childId = childNode.getId();
			if (childId.equalsIgnoreCase(nodeId)){
				return childNode;
			}
		}
		return null;
	}

	public String getChainedId() {
		return chainedId;
	}

	public Node getChildNode(int position) {
		return childrenNodes.get(position);
	}

	public List <Node>getChildrenNodes() {
		return childrenNodes;
	}

	public String getId() {
		// For example, chained id "A1" with sequence 3 gives "A1:3"; a fresh node gives "null:-1".
		return chainedId+":"+nodeSequence;
	}

	public int getInjectorMapperId() {
		return injectorMapperId;
	}

	public String getInjectorScenarioId() {
		return injectorScenarioId;
	}

	public String getName() {
		return nodeName;
	}

	public Node getParentNode() {
		return parentNode;
	}

	public int getSequence() {
		return nodeSequence;
	}

	public String getType() {
		return nodeType;
	}

	private String headerToXML(){
		StringBuffer output = new StringBuffer("");

		// Both flags are printed as true or false. The type attribute is written as stored.
		output.append("<tree_node "+
				"isTarget=\""+
				isTarget+
				"\" "+ 
				" "+
				"isNewNode=\""+
				isNewNode+
				"\" "+ 
				"type=\""+
				nodeType+
				"\" "+ 
				""); 

		String parentNodeId=null;
		// A root node has no parent, so the string concatenation below writes parentNodeId="null".
		if (parentNode!=null){
			parentNodeId=parentNode.getId();
		}
		output.append(""+
				"parentNodeId=\""+
				parentNodeId+
				"\" "+
				"nodeSequence=\""+
				nodeSequence+
				"\" "+
				"incFilter=\""+
				escapeXml(incFilter)+
				"\" "+
				"mapperId=\""+
				injectorMapperId+
				"\" "+
				"nodeId=\""+
				getId()+
				"\" >"+
		""); 

		output.append("<name>"); 
		output.append(escapeXml(nodeName));
		output.append("</name>"); 

		if (!mappers.isEmpty()){
			// A sorted copy makes the mapper elements come out in name order. For example, names
			// "b" and "a" are written as a then b, each with the id taken from the original map.
			Map<String,Integer> tm=new TreeMap<String, Integer>(mappers);
			Iterator<String> iterator=tm.keySet().iterator();					
			String mapperNameTemp;  
			Integer mapperIdTemp;
			output.append("<mappers>"); 
			while (iterator.hasNext()){  
				mapperNameTemp=iterator.next();  
				mapperIdTemp=mappers.get(mapperNameTemp);
				output.append("<mapper id=\""+mapperIdTemp+"\" >");
				output.append(escapeXml(mapperNameTemp));
				output.append("</mapper>"); 
			}
			output.append("</mappers>"); 
		}

		output.append("</tree_node>"); 
		return output.toString();
	}

	public boolean isChildrenLoadedFromDB() {
		return isChildrenLoadedFromDB;
	}

	public boolean isNewNode() {
		return isNewNode;
	}

	public boolean isRootNode() {
		return parentNode==null;
	}

	/**
	 * Removes only the first direct child whose id matches case-insensitively, and does nothing if
	 * none matches. The removed node keeps its parent link.
	 */
	public void removeChildNode(String idParam){
		Node n;
		String id;
		for (int i=0;i<childrenNodes.size();i++){
			n = childrenNodes.get(i);
			id = n.getId();
			if (id.equalsIgnoreCase(idParam)){
				childrenNodes.remove(i);
				break;
			}
		}
	}

	/**
	 * Walks pre-order: this node first, then each child's subtree in list order. It clears only
	 * the first target found and returns true at once, so any later targets stay set. It returns
	 * false if no node in the subtree is a target.
	 */
	public boolean resetTargetNode() {
		if (isTarget) {
			isTarget = false;
			return true;
		} else {
			Node childNode;
			boolean status;
			for (int i=0;i<childrenNodes.size();i++){
				childNode = childrenNodes.get(i);
				status = childNode.resetTargetNode();
				if (status) {
					return true;
				}
			}
		}
		return false;
	}

	public void setChainedId(String chainedId) {
		this.chainedId = chainedId;
	}

	public void setChildrenLoadedFromDB() {
		isChildrenLoadedFromDB = true;
	}

	/**
	 * Applies the state to this node and, recursively, to every descendant.
	 */
	public void setChildrenNewNode(boolean state){
		Node childNode;
		setNewNode(state);
		for (int i=0;i<childrenNodes.size();i++){
			childNode = childrenNodes.get(i);
			childNode.setChildrenNewNode(state);
		}		
	}

	/**
	 * Keeps the given list by reference and points each child's parent link at this node. Children
	 * from the previous list are left unchanged.
	 */
	public void setChildrenNodes(List <Node>childrenNodes) {
		this.childrenNodes = childrenNodes;
		Node childNode;
		for (int i=0;i<childrenNodes.size();i++){
			childNode = childrenNodes.get(i);
			childNode.setParentNode(this);
		}		
	}

	public void setIncFilter(String incFilter) {
		this.incFilter = incFilter;
	}

	public void setInjectorMapperId(int injectorMapperId) {
		this.injectorMapperId = injectorMapperId;
	}

	public void setInjectorScenarioId(String injectorScenarioId) {
		this.injectorScenarioId = injectorScenarioId;
	}

	public void setName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setNewNode(boolean state) {
		this.isNewNode = state;
	}

	public void setNodeSequence(int nodeSequence) {
		this.nodeSequence = nodeSequence;
	}

	public void setParentNode(Node parentNode) {
		this.parentNode = parentNode;
	}

	/**
	 * Only sets the flag; it is cleared through resetTargetNode.
	 */
	public void setTarget() {
		isTarget = true;
	}

	public void setType(String nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public String toString(){
		String res="";
		res+="nodeId:"+getId();
		res+="nodeType:"+nodeType;
		res+="nodeSequence:"+nodeSequence;
		res+="nodeName:"+nodeName;
		res+="injectorScenarioId:"+injectorScenarioId;
		return res;
	}
	
	public String toXML(){

		StringBuffer output = new StringBuffer("");

		// nodeType must be set before calling, or this throws NullPointerException. The scenario
		// check ignores case.
		if (!nodeType.equalsIgnoreCase(Node.TYPE_SCENARIO)){
			output.append(headerToXML());
		}else{
			output.append("<tree nodeId=\""+
					getId()+
					"\" >"); 
			Node childNode;
			String subXml;
			// Only direct children are written, because headerToXML does not recurse.
			// Grandchildren therefore never appear in the output.
			for (int i=0;i<childrenNodes.size();i++){
				childNode = childrenNodes.get(i);
				subXml = childNode.headerToXML();
				output.append(subXml);
			}
			output.append("</tree>"); 
		}
		return output.toString();

	}
	

}
