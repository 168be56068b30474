/*
 * Keeps an editable scenario tree for each HTTP session, with its nodes cached in a map stored
 * under the session attribute "rootNode-" plus the root id and keyed by node id. getNode reads
 * that map and, on a miss, loads the root through ScenarioDao and searches its subtree.
 * loadSubNodes fills a node's children from the DAO and renders it as XML. addSiblingNewNode and
 * removeSiblingNodes edit a child list, renumber it and return refreshed XML. saveScenario applies
 * request parameters and persists through the DAO.
 */
package com.pritetec.configurator.scenario;

import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.domain.Node;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class NodeManager {
	
	private final HttpSession session;
	/**
	 * Names both the tree and the session key, so managers built with the same id in one session
	 * share one node map.
	 */
	private final String rootNodeId;
	
	/**
	 * Emits one tree_node element per DAO row inside a single tree element, copying the
	 * INJECTOR_ID and INJECTOR_NAME properties into attributes.
	 */
	public static String getInjectorList(String injectorType){
		
		List<Properties> injectors = SpringUtil.getBean(ScenarioDao.class).getInjectorList(injectorType);
		StringBuffer output = new StringBuffer("");
		output.append("<tree>");
		for (int i = 0; i < injectors.size(); i++) {
			Properties p = injectors.get(i);
			String injectorId = p.getProperty("INJECTOR_ID");
			String injectorName = p.getProperty("INJECTOR_NAME");
			output.append("<tree_node ");
			output.append("injector_id=\"" + injectorId +"\" ");
			output.append(" injector_name=\"" + injectorName + "\" >");
			output.append("</tree_node>");
		}
		output.append("</tree>");
		return output.toString();
	}

	public NodeManager(HttpSession session,String rootNodeId) {
		this.session=session;
		this.rootNodeId=rootNodeId;
		
	}
	public void addNode(Node node){
		// The map is created on first use and written back to the session; a node whose id is
		// already present replaces the earlier entry.
		Map<String,Node> nodes=(Map<String,Node>)session.getAttribute("rootNode-"+rootNodeId);
		if (nodes==null){
			nodes=new HashMap<String,Node>();
		} 
		nodes.put(node.getId(),node);
		session.setAttribute("rootNode-"+rootNodeId, nodes);
	}
	private void addNodes(List<Node> childrenNodes){
		Map<String,Node> nodes=(Map<String,Node>)session.getAttribute("rootNode-"+rootNodeId);
		if (nodes==null){
			nodes=new HashMap<String,Node>();
		} 
		for (int i=0;i<childrenNodes.size();i++){
			Node childNode=childrenNodes.get(i);
			// Only direct children of the root are registered; deeper nodes are reached later by
			// getNode through findNode on the root.
			if (childNode.getParentNode().isRootNode()){
				nodes.put(childNode.getId(),childNode);
			}
		}
		session.setAttribute("rootNode-"+rootNodeId, nodes);
	}
	/**
	 * A sequence of -1 appends to the parent and targets the parent itself; otherwise sequence is
	 * the 1-based position of an existing child, e.g. sequence 3 with ABOVE inserts at index 2 and
	 * with UNDER at index 3.
	 */
	public String addSiblingNewNode(String parentNodeId,String newNodeId,String injectorType,String injectorNameToAdd,
			int sequence,
			String order) throws Exception{
		Node parentNode=getNode(parentNodeId);
		// For SCN, adding a scenario that already appears in the parent chain is rejected; OTH, in
		// any case, is stored as SCR.
		if (injectorType.equals("SCN")){
			boolean isCircularReference=isCircularReference(newNodeId,parentNode);
			if (isCircularReference){
				throw new Exception("Cannot add the scenario: '"+injectorNameToAdd+"' because of a circular reference.");
			}
		}else if (injectorType.equalsIgnoreCase("OTH")){
			injectorType="SCR";
		}
		Node newNode=new Node();
		// The chained id extends the parent's, e.g. parent "10" and new id "25" give "10-25".
		newNode.setChainedId(parentNode.getChainedId()+"-"+newNodeId);
		newNode.setInjectorScenarioId(newNodeId);
		newNode.setName(injectorNameToAdd);
		newNode.setNewNode(true);
		newNode.setParentNode(parentNode);
		newNode.setType(injectorType);
		List<Node> temp=new ArrayList<Node>();temp.add(newNode);
		SpringUtil.getBean(ScenarioDao.class).setNodesOldMappers(temp);
		Node targetNode=null;
		if (sequence==-1){
			targetNode=parentNode;
		}else{
			targetNode=parentNode.getChildNode(sequence-1);
		}
		Node rootNode=getNode(rootNodeId);
		// The root is reset before the chosen node is marked as target.
		rootNode.resetTargetNode();
		targetNode.setTarget();
		if (sequence!=-1){
			int newIndex=-1;
			if (order.equalsIgnoreCase("ABOVE")){
				newIndex=sequence-1;
			}else if (order.equalsIgnoreCase("UNDER")){
				newIndex=sequence;
			}
			parentNode.addChildNode(newNode,newIndex);
		}else{
			parentNode.addChildNode(newNode);
		}
		List<Node> childrenNodes=parentNode.getChildrenNodes();
		// Children are renumbered 1-based after the insert; for SCN children the map entry is
		// removed under the id read before setNodeSequence and put back under the id read after,
		// so the key follows any change to getId.
		for (int i=0;i<childrenNodes.size();i++){
			Node childNode=childrenNodes.get(i);
			if (childNode.getType().equals("SCN")){
				Map<String,Node> nodes=(Map<String,Node>)session.getAttribute("rootNode-"+rootNodeId);
				String oldId=childNode.getId();
				nodes.remove(oldId);
				childNode.setNodeSequence(i+1);
				nodes.put(childNode.getId(),childNode);
			}else{
				childNode.setNodeSequence(i+1);			
			}
		}
		String xml=loadSubNodes(parentNode.getId());
		return xml;		
	}
	/**
	 * Lookup order is session map, then the cached or DAO-loaded root (stored via addNode), then
	 * findNode on that root; failure at either stage throws.
	 */
	public Node getNode(String nodeId) throws Exception{
		Map<String,Node> nodes=(Map<String,Node>)session.getAttribute("rootNode-"+rootNodeId);
		Node res=null;
		if (nodes!=null){
			res=nodes.get(nodeId);
		}
		if (res==null){
			Node root=(nodes!=null)?nodes.get(rootNodeId):null;
			if (root==null){
				root=SpringUtil.getBean(ScenarioDao.class).getRootNode(rootNodeId);
				if (root==null){
					throw new Exception("The nodeId: '"+nodeId+"' cannot be found.");
				}
				addNode(root);
			}
			res=nodeId.equals(rootNodeId)?root:root.findNode(nodeId);
			if (res==null){
				throw new Exception("The nodeId: '"+nodeId+"' cannot be found.");
			}
		}
		return res;
	}

	/**
	 * Walks from the given node up through its parents, comparing injectorScenarioId
	 * case-insensitively, until a parent is null.
	 */
	private boolean isCircularReference(String id, Node parentNodeParam) {
		Node parentNode=parentNodeParam;
		boolean TRAVERSAL_COMPLETE=false;
		while (!TRAVERSAL_COMPLETE){
			String injectorScenarioId = parentNode.getInjectorScenarioId();
			if (injectorScenarioId.equalsIgnoreCase(id)){
				return true;
			}
			parentNode=parentNode.getParentNode();
			if (parentNode==null){
				TRAVERSAL_COMPLETE=true;
			}
		}
		return false;
	}
	
	public String loadSubNodes(String nodeId) throws Exception{
		Node node=getNode(nodeId);
		// Root children are fetched from the DB once, guarded by the loaded flag; a non-root node
		// refetches its children on every call.
		if (nodeId.equalsIgnoreCase(rootNodeId)){	
			if (!node.isChildrenLoadedFromDB()){
				List<Node> childrenNodes=SpringUtil.getBean(ScenarioDao.class).getChildrenNodes(node,this);
				node.setChildrenNodes(childrenNodes);
				node.setChildrenLoadedFromDB();
				// Children of a new root are marked new as well.
				if (node.isNewNode()){
					node.setChildrenNewNode(true);
				}
				addNodes(childrenNodes);
			}
		}else{
			List<Node> childrenNodes=SpringUtil.getBean(ScenarioDao.class).getChildrenNodes(node,this);
			node.setChildrenNodes(childrenNodes);
		}
		String xml=node.toXML();
		return xml;
	}
	public void removeRootNode(String rootNodeId) {
		session.removeAttribute("rootNode-"+rootNodeId);
	}
	/**
	 * The rootNodeId parameter hides the field, so both the tree and the session map key come from
	 * the argument.
	 */
	public String removeSiblingNodes(String rootNodeId,String idsToRemove) throws Exception{
		Node rootNode=getNode(rootNodeId);
		List<String> idsList=SCUtil.splitStringBySeparator(idsToRemove,",");
		// idsToRemove is comma separated; each id leaves the root's children and the session map
		// before the remaining children are renumbered.
		for (int i=0;i<idsList.size();i++){
			String idToRemove=idsList.get(i);
			rootNode.removeChildNode(idToRemove);
			((Map<String,Node>)session.getAttribute("rootNode-"+rootNodeId)).remove(idToRemove);
		}
		rootNode.resetTargetNode();
		List<Node> childrenNodes=rootNode.getChildrenNodes();
		for (int i=0;i<childrenNodes.size();i++){
			Node childNode=childrenNodes.get(i);
			if (childNode.getType().equals("SCN")){
				Map<String,Node> nodes=(HashMap<String,Node>)session.getAttribute("rootNode-"+rootNodeId);
				String oldId=childNode.getId();
				nodes.remove(oldId);
				childNode.setNodeSequence(i+1);
				nodes.put(childNode.getId(),childNode);
			}else{
				childNode.setNodeSequence(i+1);
			}
		}
		String xml=loadSubNodes(rootNode.getId());
		return xml;
	}
	public String saveScenario(HttpServletRequest request) throws Exception{
		Enumeration<String> paramNames = request.getParameterNames();
		boolean isNewScenario=false;
		Node rootNode=null;
		// An id of "-1" means a new scenario with no tree, so no mapper values are applied and no
		// duplicate check runs.
		if (rootNodeId.equals("-1")){
			isNewScenario=true;
		}else{
			rootNode=getNode(rootNodeId);
		}
		String scenarioDescription="";
		String scenarioName="";
		while( paramNames.hasMoreElements() ){
			String paramName = paramNames.nextElement();
			if (paramName.equalsIgnoreCase("scnName")){
				scenarioName=request.getParameter(paramName);
			}else if (paramName.equalsIgnoreCase("scnDescription")){
				scenarioDescription=request.getParameter(paramName);
			}else if (paramName.startsWith("mapperNode")){
				String nodeId=paramName.substring("mapperNode".length());
				String mapperId=request.getParameter(paramName);
				if (rootNode!=null){
					Node childNode=rootNode.findNode(nodeId);
					if (childNode!=null){
						childNode.setInjectorMapperId(Integer.valueOf(mapperId));
					}
				}
			}
		}
		// A blank name or one containing special characters aborts before anything is saved.
		if (scenarioName==null || scenarioName.trim().equalsIgnoreCase("")){
			throw new Exception("Unable to save: the scenario name must be entered.");		
		}else if(SCUtil.hasSpecialCharacters(scenarioName)){
			throw new Exception("Special characters not allowed in the name: '"+scenarioName+"'");
		}
		
		if (rootNode!=null){
			List<Node> children=rootNode.getChildrenNodes();
			SpringUtil.getBean(ScenarioDao.class).ensureNoDuplicateNavigations(children);
		}
	
		String id=SpringUtil.getBean(ScenarioDao.class).saveScenario(isNewScenario,rootNodeId,scenarioName,scenarioDescription,rootNode);
		if (rootNode!=null){
			// After a successful save the children are no longer flagged new.
			rootNode.setChildrenNewNode(false);
		}
		return id;
	}
}
