/*
 * Describes one menu entry that can hold child entries of the same type. A whole menu therefore
 * forms a tree, linked downward through children and upward by the parentId text. Each entry
 * carries its placement on the home screen and in the drawer, the counters timesDone and
 * maxFrequency, and a greyed-out flag, all stored as set with no checks between them. It is
 * Serializable, so a tree can be passed whole as long as the children list is itself serializable.
 */
package com.daldadex.component.viewmodel;

import java.io.Serializable;
import java.util.List;

public class MenuEditMenuItem implements Serializable {
	private String title;
	private String icon;
	private String type;
	private String templateId;
	private String view;
	private String id;
	private String status;
	/**
	 * An id string only; nothing here checks that it matches the id of the item whose children
	 * list holds this one.
	 */
	private String parentId;
	/**
	 * Stored independently of isPresentInHomeScreen, and it defaults to 0 when unset.
	 */
	private int positionInHomeScreen;
	private boolean isPresentInHomeScreen;
	private List<MenuEditMenuItem> children;
	/**
	 * Stored as given; nothing here compares timesDone with maxFrequency or sets isGreyedOut from
	 * them.
	 */
	private int timesDone;
	private int maxFrequency;
	private boolean isGreyedOut;
	private boolean isPresentInDrawer;

	public List<MenuEditMenuItem> getChildren() {
		return children;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public int getMaxFrequency() {
		return maxFrequency;
	}

	public String getParentId() {
		return parentId;
	}

	public int getPositionInHomeScreen() {
		return positionInHomeScreen;
	}

	public String getStatus() {
		return status;
	}

	public String getTemplateId() {
		return templateId;
	}

	public int getTimesDone() {
		return timesDone;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getView() {
		return view;
	}

	public boolean isGreyedOut() {
		return isGreyedOut;
	}

	public boolean isPresentInDrawer() {
		return isPresentInDrawer;
	}

	public boolean isPresentInHomeScreen() {
		return isPresentInHomeScreen;
	}

	public void setChildren(List<MenuEditMenuItem> children) {
		this.children = children;
	}

	public void setGreyedOut(boolean greyedOut) {
		isGreyedOut = greyedOut;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMaxFrequency(int maxFrequency) {
		this.maxFrequency = maxFrequency;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPositionInHomeScreen(int positionInHomeScreen) {
		this.positionInHomeScreen = positionInHomeScreen;
	}

	public void setPresentInDrawer(boolean presentInDrawer) {
		isPresentInDrawer = presentInDrawer;
	}

	public void setPresentInHomeScreen(boolean presentInHomeScreen) {
		isPresentInHomeScreen = presentInHomeScreen;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setTimesDone(int timesDone) {
		this.timesDone = timesDone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setView(String view) {
		this.view = view;
	}

	@Override
	public String toString() {
		// Prints under the name NavigationCustomMenuItem and leaves out parentId, timesDone,
		// maxFrequency, isGreyedOut and isPresentInDrawer. Children are printed through their own
		// toString, so the output grows with the depth of the tree.
		return "NavigationCustomMenuItem{" +
				"title='" + title + '\'' +
				", icon='" + icon + '\'' +
				", type='" + type + '\'' +
				", templateId='" + templateId + '\'' +
				", view='" + view + '\'' +
				", id='" + id + '\'' +
				", status='" + status + '\'' +
				", positionInHomeScreen=" + positionInHomeScreen +
				", isPresentInHomeScreen=" + isPresentInHomeScreen +
				", children=" + children +
				'}';
	}
}
